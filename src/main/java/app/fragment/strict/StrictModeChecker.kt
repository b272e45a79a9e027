/*
 * Resolves a strict-mode policy for a fragment, reports fragment-reuse violations and applies a
 * policy's penalties. reportFragmentReuse builds the violation and logs it. It then resolves the
 * policy with findPolicy, checks the detection flag and isAllowedViolation, and passes the
 * violation to reportViolation. reportViolation logs the violation or runs a TaskRunnable,
 * depending on which flags the policy holds.
 */
package app.fragment.strict

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.k0_2
import androidx.fragment.app.strictmode.FragmentReuseViolation
import androidx.fragment.app.strictmode.`FragmentStrictMode$Flag`
import androidx.fragment.app.strictmode.Violation
import app.work.TaskRunnable

object StrictModeChecker {
    @JvmField
    val defaultPolicy: StrictModePolicy = StrictModePolicy.DEFAULT

    @JvmStatic
    fun findPolicy(startFragment: Fragment?): StrictModePolicy {
        // Follows x2 links from startFragment until one is null, calling j() on each fragment
        // whose p() is true; whatever the walk meets, the result is defaultPolicy.
        var fragment = startFragment
        while (fragment != null) {
            if (fragment.p()) {
                // the returned manager is not used
                fragment.j()
            }
            fragment = fragment.x2
        }
        return defaultPolicy
    }

    @JvmStatic
    fun isAllowedViolation(builder: StrictModePolicy, fragmentClass: Class<*>, violationClass: Class<*>?): Boolean {
        // Returns true, meaning report the violation, when the fragment's class name has no entry
        // in allowed, so a missing entry exempts nothing.
        val orDefault = builder.allowed[fragmentClass.name]
            ?: return true
        // Only the direct superclass is checked: with the set {A} and a violationClass B that
        // extends A, this returns false. A superclass equal to Violation is skipped, so listing
        // Violation does not exempt its subclasses. A null violationClass throws here.
        if (violationClass!!.superclass != Violation::class.java && (orDefault as Iterable<Any?>).contains(violationClass.superclass)) {
            return false
        }
        return !orDefault.contains(violationClass)
    }

    @JvmStatic
    fun logViolation(violation: Violation?) {
        // Logging is gated on k0_2.E(3); a null violation throws only when that gate passes.
        if (k0_2.E(3)) {
            Log.d("FragmentManager", "StrictMode violation in " + violation!!.fragment.javaClass.name, violation)
        }
    }

    @JvmStatic
    fun reportFragmentReuse(fragment: Fragment, previousFragmentId: String) {
        val reuseViolation: Violation = FragmentReuseViolation(fragment, previousFragmentId)
        // Logged before the policy is consulted, so it appears even when reuse detection is off.
        logViolation(reuseViolation)
        val findPolicy = findPolicy(fragment)
        // Reported only when DETECT_FRAGMENT_REUSE is set and no allowed entry exempts this
        // fragment class.
        if (findPolicy.flags.contains(`FragmentStrictMode$Flag`.DETECT_FRAGMENT_REUSE) && isAllowedViolation(
                findPolicy,
                fragment.javaClass,
                FragmentReuseViolation::class.java
            )
        ) {
            reportViolation(findPolicy, reuseViolation)
        }
    }

    @JvmStatic
    fun reportViolation(policy: StrictModePolicy, violation: Violation) {
        val fragment: Fragment = violation.fragment
        val className = fragment.javaClass.name
        val flags: Set<`FragmentStrictMode$Flag`?> = policy.flags
        if (flags.contains(`FragmentStrictMode$Flag`.PENALTY_LOG)) {
            Log.d("FragmentStrictMode", "Policy violation in $className", violation)
        }
        // PENALTY_DEATH is checked independently of PENALTY_LOG, so both can apply to one
        // violation.
        if (flags.contains(`FragmentStrictMode$Flag`.PENALTY_DEATH)) {
            val violationRunnable = TaskRunnable(
                className,
                24,
                violation
            )
            // With p() false the runnable runs at once on the calling thread.
            if (!fragment.p()) {
                violationRunnable.run()
                // run() is not expected to return here.
                throw NullPointerException()
            }
            val handler: Handler = fragment.j().t.c!!
            // On the handler's own thread the runnable runs inline; from any other thread it is
            // posted to that handler and this method returns normally.
            if (handler.looper == Looper.myLooper()) {
                violationRunnable.run()
                // run() is not expected to return here.
                throw NullPointerException()
            }
            handler.post(violationRunnable)
        }
    }
}
