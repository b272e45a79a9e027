/*
 * Runs a subject through up to two checks in order, keeping progress in a step state that the
 * caller passes back on each call, so a check already passed is not asked again and a failure
 * stays in place.
 */
package com.elrelia.component.persistence;

import checks.Check;
import checks.State;
import checks.StepState;
import checks.Subject;

public final class ConsentFilter implements Check {
    public final Object target;
    public final boolean skipFirst;
    public final boolean checkSecond;

    public ConsentFilter(Object o, boolean skipFirst, boolean checkSecond) {
        target = o;
        this.skipFirst = skipFirst;
        this.checkSecond = checkSecond;
    }

    @Override
    public State apply(State u) {
        Subject value = (Subject) target;
        // Null or a state of any other kind is swapped for a new one with every flag cleared, so
        // the first call starts from scratch.
        StepState x = u instanceof StepState ? (StepState) u : null;
        if (x == null){
            x = new StepState();
            x.failed=false;
            x.firstDone=false;
            x.secondDone=false;
        }

        // Once failed, the state comes back as is and neither check runs again.
        if (x.failed) {
            return x;
        }
        if(!x.firstDone) {
            // skipFirst marks the first step done without calling passesFirst.
            if (skipFirst || value.passesFirst()) {
                x.firstDone = true;
            } else {
                x.failed = true ;
                return x;
            }


        }
        // This is reached only after the first step is done, and only when checkSecond is set.
        if(checkSecond && !x.secondDone){
            if(value.passesSecond()){
                x.secondDone = true;
            }else{
                x.failed = true;
                return x;
            }

        }
        return x;
    }
}
