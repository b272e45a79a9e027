/*
 * Bundles unrelated helpers in one class whose behaviour is chosen by the kind field, with primary
 * and secondary holding whatever objects that kind needs; methods cast them without checks, so
 * each method only works on instances built for it. As a DSAExt signer, kind 0 runs the
 * elliptic-curve GOST 3410 scheme and other kinds the finite-field GOST 3410 scheme. init must run
 * before signing, verifying or getOrder, because it stores the key in primary and the random
 * source in secondary. Other members keep a file clipboard in SharedPreferences, query a
 * WorkDatabase, report send-to-PC progress, drive a colour calibration panel, push status to
 * tracked results and tasks, and draw image overlays.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.OverScroller;
import android.widget.Toast;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.internal.ads.n11;
import com.elrelia.component.activity.SeekBarListener;
import com.elrelia.component.transfer.AttestationStatus;
import com.elrelia.component.transfer.device.SendToPcService;
import com.elrelia.component.view.ButtonSeekBar;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import app.util.NumberFormatter;

import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.GOST3410Parameters;
import org.bouncycastle.crypto.params.GOST3410PrivateKeyParameters;
import org.bouncycastle.crypto.params.GOST3410PublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import org.bouncycastle.crypto.params.GOST3410KeyParameters;

import org.bouncycastle.util.BigIntegers;

import solver.SolverRow;
import solver.SolverVariable;


import availability.AvailabilityChecker;

import tasks.CompletionListener;
import tasks.TaskResult;
import tasks.TaskSource;

import db.BoundQuery;

import workdb.EntityInserter;
import workdb.WorkRecord;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoServicePurpose;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.DSAExt;
import org.bouncycastle.crypto.constraints.ConstraintUtils;
import org.bouncycastle.crypto.constraints.DefaultServiceProperties;

import app.gallery.ColorProfileClickListener;
import app.gallery.SeekBarChangeListener;
import app.gallery.ImageSlot;
import app.crop.RawSettings;
import app.xmp.corrections.GradientCorrection;
import app.gallery2.ItemList;
import app.filebrowser.ExtendedFile;
import app.transfer.TransferStatus;
import com.elrelia.component.view.modules.OnDrawListener;
import image.tools.StrokeTouchHandler;

public final class ClipboardManager2 implements DSAExt, CompletionListener, OnDrawListener {
    /**
     * Chosen at construction and final, so an instance never switches role between the branches of
     * the switch statements.
     */
    public final int kind;
    public Object primary;
    public Object secondary;

    /**
     * Kind 14 pairs a new SparseIntArray with the AvailabilityChecker singleton, kind 16 holds an
     * AtomicBoolean, and kind 21 holds two Rects. Any other kind gets two synchronized
     * WeakHashMaps, which notifyAllResults copies and onComplete removes from; weak keys let
     * entries drop once their result or task is otherwise unreachable. A kind 0 signer built here
     * still needs init, since primary starts as a map.
     */
    public ClipboardManager2(int kind) {
        this.kind = kind;
        switch (kind) {
            case 14: {
                AvailabilityChecker checker = AvailabilityChecker.INSTANCE;
                this.primary = new SparseIntArray();
                this.secondary = checker;
                return;
            }
            case 16:
                this.primary = new AtomicBoolean();
                return;
            case 21:
                this.primary = new Rect();
                this.secondary = new Rect();
                return;
            default:
                this.primary = Collections.synchronizedMap(new WeakHashMap<>());
                this.secondary = Collections.synchronizedMap(new WeakHashMap<>());
                return;
        }
    }

    /**
     * The first argument lands in secondary and the last in primary, the reverse of the
     * four-argument overload below.
     */
    public ClipboardManager2(Object secondaryValue, int kind, Object primaryValue) {
        this.kind = kind;
        this.secondary = secondaryValue;
        this.primary = primaryValue;
    }

    public ClipboardManager2(Object primaryValue, int kind, Object secondaryValue, boolean flag) {
        this.kind = kind;
        this.primary = primaryValue;
        this.secondary = secondaryValue;
    }

    /**
     * Leaves primary and secondary null, so any method that casts and uses them fails until
     * something assigns them.
     */
    public ClipboardManager2(int kind, boolean flag) {
        this.kind = kind;

    }

    /**
     * Tries a TCP connection to port 445 and reports whether it was accepted within timeout
     * milliseconds; as with Socket.connect, 0 waits without limit. Any failure, whether an
     * unresolvable name, a refusal or a timeout, yields false instead of an exception. The finally
     * block closes the socket on both paths and swallows close errors so they can't replace the
     * result.
     */
    public static boolean isPortReachable(int timeout, String hostName) {
        final int port = 445;
        Socket socket = new Socket();
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(hostName, port);
            socket.connect(socketAddress, timeout);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    public static boolean isValidIpv4Address(String host) {
        if (host == null) {
            return false;
        }
        String[] ipParts = host.split("\\.", -1);
        if (ipParts.length != 4) {
            return false;
        }
        for (String ipPart : ipParts) {
            if (ipPart.length() == 0 || ipPart.length() > 3) {
                return false;
            }

            for (int i = 0; i < ipPart.length(); i++) {
                if (ipPart.charAt(i) < 0x30 || ipPart.charAt(i) > 0x39) {
                    return false;
                }
            }

            // With three digits at most, parseInt can't overflow, so only the upper bound needs
            // checking.
            if (Integer.parseInt(ipPart) > 255) {
                return false;
            }
        }

        // reject local and reserved IP ranges
        return !(host.startsWith("0.") ||
                host.startsWith("127.") ||
                host.startsWith("169.254.") ||
                host.startsWith("224.") ||
                host.equals("255.255.255.255"));
    }

    /**
     * Kind 8 keeps the row in secondary; toString reads primary as a SolverVariable, which stays
     * null after this constructor.
     */
    public ClipboardManager2(SolverRow state) {
        this.kind = 8;
        this.secondary = state;
    }

    /**
     * Kind 5: the activity is the Context for clipboard items and Toasts, and its default
     * SharedPreferences hold the clipboard keys.
     */
    public ClipboardManager2(androidx.fragment.app.FragmentActivity dialogParent) {
        this.kind = 5;
        this.primary = dialogParent;
        this.secondary = PreferenceManager.getDefaultSharedPreferences(dialogParent);
    }

    /**
     * Kind 13 collects "name=value" strings from addEntry for toString; a null source fails here
     * with NullPointerException instead of later inside toString.
     */
    public ClipboardManager2(Object source) {
        this.kind = 13;
        java.util.Objects.requireNonNull(source);
        this.secondary = source;
        this.primary = new ArrayList<>();
    }

    /**
     * Kind 18 keeps the status in primary and an empty list in secondary, the two values read by
     * isAttested and listToString.
     */
    public static ClipboardManager2 forAttestation(AttestationStatus status) {
        return new ClipboardManager2(status, 18, Collections.emptyList(), false);
    }

    /**
     * Uses the key and SecureRandom that init(true, ...) stored; a public key or unset random
     * fails the casts. The digest is reversed before conversion, so its bytes are read as an
     * unsigned little-endian number. The result is {r, s}.
     */
    @Override
    public BigInteger[] generateSignature(byte[] signDigest) {
        switch (kind) {
            case 0: {
                byte[] digest = org.bouncycastle.util.Arrays.reverse(signDigest);
                BigInteger rs;
                BigInteger rVal;
                BigInteger sVal;
                // Here n holds the digest value, d the group order and e the private scalar.
                BigInteger n = new BigInteger(1, digest);
                ECKeyParameters ecKey = (ECKeyParameters) primary;
                ECDomainParameters ecParams = ecKey.getParameters();
                BigInteger d = ecParams.getN();
                BigInteger e = ((ECPrivateKeyParameters) ecKey).getD();
                ECMultiplier basePointMultiplier = new FixedPointCombMultiplier();
                // Retries with a fresh nonce k whenever k, r or s is zero. r is the x coordinate
                // of k·G reduced mod the order, and s = (k·digest + private·r) mod order.
                while (true) {
                    BigInteger k = BigIntegers.createRandomBigInteger(d.bitLength(), (SecureRandom) secondary);
                    if (k.equals(ECConstants.ZERO)) {
                        continue;
                    }
                    ECPoint p = basePointMultiplier.multiply(ecParams.getG(), k).normalize();
                    rVal = p.getAffineXCoord().toBigInteger().mod(d);
                    if (rVal.equals(ECConstants.ZERO)) {
                        continue;
                    }
                    rs = k.multiply(n);
                    sVal = rs.add(e.multiply(rVal)).mod(d);
                    if (!sVal.equals(ECConstants.ZERO)) {
                        break;
                    }
                }

                BigInteger[] result = new BigInteger[2];
                result[0] = rVal;
                result[1] = sVal;
                return result;
            }

            // Finite-field branch: k is redrawn until it is below q, then r = (a^k mod p) mod q
            // and s = (k·m + r·x) mod q, with x the private exponent. With p = 23, q = 11, a = 2,
            // x = 4, m = 5 and k = 3, a^k mod p = 8, so r = 8 and s = (15 + 32) mod 11 = 3, giving
            // {8, 3}.
            default: {
                byte[] reversedDigest = org.bouncycastle.util.Arrays.reverse(signDigest);
                BigInteger message = new BigInteger(1, reversedDigest);
                GOST3410Parameters params = (GOST3410Parameters) ((GOST3410KeyParameters) primary).getParameters();
                BigInteger q;
                BigInteger k;

                SecureRandom secureRandom = (SecureRandom) secondary;
                do {
                    q = params.getQ();
                    k = BigIntegers.createRandomBigInteger(q.bitLength(), secureRandom);

                } while (k.compareTo(q) >= 0);

                BigInteger p = params.getP();
                BigInteger gPowK = params.getA().modPow(k, p);
                BigInteger r = gPowK.mod(q);

                BigInteger kTimesMessage = k.multiply(message);

                BigInteger x = ((GOST3410PrivateKeyParameters) primary).getX();
                BigInteger rTimesX = r.multiply(x);

                kTimesMessage = kTimesMessage.add(rTimesX);

                BigInteger s = kTimesMessage.mod(q);

                BigInteger[] signature = new BigInteger[2];
                signature[0] = r;
                signature[1] = s;

                return signature;
            }
        }
    }

    /**
     * Checks {r, s} against the public key that init(false, ...) stored; values outside 1..order-1
     * return false before any curve arithmetic.
     */
    @Override
    public boolean verifySignature(byte[] signDigest, BigInteger sigR, BigInteger sigS) {
        switch (kind) {
            case 0: {
                byte[] digest = org.bouncycastle.util.Arrays.reverse(signDigest);

                BigInteger n = new BigInteger(1, digest);
                ECKeyParameters ecKey = (ECKeyParameters) primary;
                BigInteger s = ecKey.getParameters().getN();

                if (sigR.compareTo(ECConstants.ONE) < 0 || sigR.compareTo(s) >= 0
                        || sigS.compareTo(ECConstants.ONE) < 0
                        || sigS.compareTo(s) >= 0) {
                    return false;
                }

                // Inverts the digest value n modulo the order (held in s here), so u1 = sigS/n and
                // u2 = -r/n mod order. A matching signature makes the x coordinate of u1·G + u2·Q
                // reduce to r. A point at infinity has no x coordinate and is rejected.
                BigInteger aInvert = BigIntegers.modOddInverse(s, n);
                BigInteger u1 = sigS.multiply(aInvert).mod(s);
                BigInteger u2 = s.subtract(sigR).multiply(aInvert).mod(s);

                ECKeyParameters pubKey = (ECKeyParameters) primary;
                ECPoint p = ECAlgorithms.sumOfTwoMultiplies(pubKey.getParameters().getG(), u1, ((ECPublicKeyParameters) pubKey).getQ(), u2).normalize();

                if (p.isInfinity()) {
                    return false;
                }

                BigInteger v = p.getAffineXCoord().toBigInteger().mod(s);

                return v.equals(sigR);
            }

            // With q prime, m^(q-2) mod q is the inverse of m, so z1 = s/m and z2 = -r/m mod q,
            // and the check compares ((a^z1·y^z2) mod p) mod q with r. In the signing example y =
            // 2^4 mod 23 = 16, v = 5^9 mod 11 = 9, z1 = 27 mod 11 = 5 and z2 = 3·9 mod 11 = 5.
            // Then 2^5·16^5 mod 23 = 9·6 mod 23 = 8, which equals r.
            default: {
                byte[] reversedDigest = org.bouncycastle.util.Arrays.reverse(signDigest);
                BigInteger message = new BigInteger(1, reversedDigest);

                GOST3410Parameters params = (GOST3410Parameters) ((GOST3410KeyParameters) primary).getParameters();
                BigInteger q = params.getQ();
                BigInteger zero = BigInteger.valueOf(0L);

                if (zero.compareTo(sigR) >= 0 || q.compareTo(sigR) <= 0 || zero.compareTo(sigS) >= 0
                        || q.compareTo(sigS) <= 0) {
                    return false;
                }

                BigInteger p = params.getP();
                BigInteger two = new BigInteger("2");
                BigInteger qMinusTwo = q.subtract(two);
                BigInteger v = message.modPow(qMinusTwo, q);

                BigInteger z1 = sigS.multiply(v).mod(q);
                BigInteger z2 = q.subtract(sigR).multiply(v).mod(q);
                BigInteger gPowZ1 = params.getA().modPow(z1, p);
                BigInteger yPowZ2 = ((GOST3410PublicKeyParameters) primary).getY().modPow(z2, p);
                BigInteger product = gPowZ1.multiply(yPowZ2).mod(p);
                BigInteger u = product.mod(q);

                return u.equals(sigR);
            }
        }
    }

    /**
     * Must precede signing or verifying. A key of the wrong kind fails the cast with
     * ClassCastException. checkConstraints throws when the registrar's constraints reject the
     * key's security strength for the stated purpose.
     */
    @Override
    public void init(boolean forSigning, CipherParameters parameters) {
        switch (kind) {
            case 0: {
                ECKeyParameters keyParams;
                // Signing takes randomness from a ParametersWithRandom wrapper when one is given and
                // otherwise from CryptoServicesRegistrar.getSecureRandom(); verification leaves secondary unchanged.
                if (forSigning) {
                    if (parameters instanceof ParametersWithRandom) {
                        ParametersWithRandom withRandom = (ParametersWithRandom) parameters;
                        secondary = withRandom.getRandom();
                        parameters = withRandom.getParameters();
                    } else {
                        secondary = CryptoServicesRegistrar.getSecureRandom();
                    }
                    keyParams = (ECPrivateKeyParameters) parameters;
                } else {
                    keyParams = (ECPublicKeyParameters) parameters;
                }

                primary = keyParams;

                CryptoServicesRegistrar.checkConstraints(new DefaultServiceProperties("ECGOST3410",
                        ConstraintUtils.bitsOfSecurityFor(keyParams.getParameters().getCurve()), keyParams,
                        forSigning ? CryptoServicePurpose.SIGNING : CryptoServicePurpose.VERIFYING));
                break;
            }

            // The random source is chosen as in the curve branch, but strength is measured from
            // the modulus p instead of a curve.
            default: {
                if (forSigning) {
                    if (parameters instanceof ParametersWithRandom) {
                        ParametersWithRandom withRandom = (ParametersWithRandom) parameters;
                        secondary = withRandom.getRandom();
                        primary = (GOST3410PrivateKeyParameters) withRandom.getParameters();
                    } else {
                        secondary = CryptoServicesRegistrar.getSecureRandom();
                        primary = (GOST3410PrivateKeyParameters) parameters;
                    }
                } else {
                    primary = (GOST3410PublicKeyParameters) parameters;
                }

                GOST3410Parameters params = (GOST3410Parameters) ((GOST3410KeyParameters) primary).getParameters();
                CryptoServicesRegistrar.checkConstraints(new DefaultServiceProperties("GOST3410",
                        ConstraintUtils.bitsOfSecurityFor(params.getP()), primary,
                        forSigning ? CryptoServicePurpose.SIGNING : CryptoServicePurpose.VERIFYING));

                break;
            }
        }
    }

    /**
     * Returns the group order of the stored key, n for curves or q for the finite-field scheme, so
     * primary must already hold key parameters, as init leaves it.
     */
    @Override
    public BigInteger getOrder() {
        return switch (kind) {
            case 0 -> ((ECKeyParameters) primary).getParameters().getN();
            default -> ((GOST3410Parameters) ((GOST3410KeyParameters) primary).getParameters()).getQ();
        };
    }

    /**
     * Kind 13 gives the source's simple class name and the collected entries, so "a=1" and "b=2"
     * on an ArrayList source become "ArrayList{a=1, b=2}". Kind 8 prints nine strengths and then
     * the variable; with a null primary the result is "[ ] null". Other kinds use Object.toString.
     */
    @Override
    public String toString() {
        if (kind == 13) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(secondary.getClass().getSimpleName());
            sb.append('{');
            ArrayList list = (ArrayList) primary;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                sb.append((String) list.get(i));
                if (i < (size - 1))
                    sb.append(", ");
            }
            sb.append('}');
            return sb.toString();
        } else if (kind == 8) {
            String text = "[ ";
            // Reads strengths[0] to strengths[8] without checking the array length.
            if ((SolverVariable) primary != null) {
                for (int i = 0; i < 9; i++) {
                    StringBuilder line = new StringBuilder(text);
                    line.append(((SolverVariable) primary).strengths[i]);
                    line.append(" ");
                    text = line.toString();
                }
            }
            StringBuilder result = new StringBuilder(text).append("] ");
            result.append((SolverVariable) primary);
            return result.toString();
        } else {
            return super.toString();
        }
    }

    /**
     * Kind 17 keeps the key alone in primary; any other kind puts it in secondary, beside an
     * insertion-ordered LinkedHashMap in primary.
     */
    public ClipboardManager2(String key, int kind) {
        this.kind = kind;
        switch (kind) {
            case 17:
                this.secondary = null;
                this.primary = key;
                break;

            default:
                this.primary = new LinkedHashMap<>();
                this.secondary = key;
                break;
        }
    }

    /**
     * Valid only for kind 13, whose primary is the list toString reads; String.valueOf renders
     * null, so addEntry("id", null) adds "id=null".
     */
    public void addEntry(String name, Object value) {
        String entry = name + "=" + String.valueOf(value);
        ((ArrayList) primary).add(entry);
    }

    /**
     * Items sit under consecutive keys "clipboard0", "clipboard1" and so on, and counting stops at
     * the first missing or empty one. With keys 0 and 1 set and 2 absent, the count is 2 even if
     * key 3 exists.
     */
    public int clipboardCount() {
        int clipCount = 0;
        while (!((SharedPreferences) secondary).getString("clipboard" + clipCount, "").equals("")) {
            clipCount++;
        }
        return clipCount;
    }

    /**
     * Turns each stored path into an ExtendedFile in index order, with primary as the Context;
     * clipboardCount is evaluated again on every pass.
     */
    public ArrayList getClipboardItems() {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < clipboardCount(); i++) {
            String itemString = ((SharedPreferences) secondary).getString("clipboard" + i, "");
            ExtendedFile item = ExtendedFile.fromPath((Context) primary, itemString);
            arrayList.add(item);
        }
        return arrayList;
    }

    /**
     * clearClipboard runs first so entries left from a longer earlier list can't follow the new
     * ones. The int key "clipboard" records type, separate from the indexed string keys. commit
     * writes synchronously before the Toast, which type 2 skips.
     */
    public void saveClipboard(ExtendedFile fromDir, ArrayList items, int type) {
        clearClipboard();
        SharedPreferences.Editor editor = ((SharedPreferences) secondary).edit();
        editor.putInt("clipboard", type);
        editor.putString("clipboardSource", fromDir.toString());
        int index = 0;

        for (Object itemObj : items) {
            ExtendedFile item = (ExtendedFile) itemObj;
            // clipboardCount and clearClipboard look up "clipboard" + index, so
            // NumberFormatter.withIndex must produce the same key names.
            String key = NumberFormatter.withIndex(index, "clipboard");
            editor.putString(key, item.toString());
            index++;
        }

        editor.commit();
        if (type != 2) {
            Context context = (Context) primary;
            Toast toast = Toast.makeText(context, R.string.readyToPaste, 1);
            toast.show();
        }
        Log.d("copyCut", "" + type);
    }

    /**
     * Marks the clipboard empty with type -1 and removes the indexed items. Removals are only
     * staged in the editor while reads still see stored values, so the loop walks to the first
     * empty slot and then commits all removals together.
     */
    public void clearClipboard() {
        SharedPreferences.Editor editor = ((SharedPreferences) secondary).edit();
        editor.putInt("clipboard", -1);

        int index = 0;
        String oldValue;
        do {
            String oldKey = "clipboard" + index;
            oldValue = ((SharedPreferences) secondary).getString("clipboard" + index, "");
            if (oldValue.equals("")) {
                break;
            }
            editor.remove(oldKey);
            index++;
        } while (true);

        editor.commit();
    }

    /**
     * Keeps the selected slots' files in list order; with nothing selected the clipboard is still
     * cleared and saved with no items.
     */
    public void copyFromSelection(ExtendedFile dir, ItemList itemList, int type) {
        ArrayList arrayList = new ArrayList();
        for (ImageSlot item : itemList.toEntryArray()) {
            if (item.selected) {
                arrayList.add(item.file);
            }
        }
        saveClipboard(dir, arrayList, type);
    }

    /**
     * Binds the argument as work_spec_id; null is bound as SQL NULL, which "=" never matches, so
     * the list comes back empty.
     */
    public ArrayList getWorkTags(String tag) {
        WorkDatabase db = (WorkDatabase_Impl) primary;
        BoundQuery query = BoundQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
        if (tag == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, tag);
        }

        db.b();
        Cursor cursor = db.i(query);
        ArrayList arrayList;
        // The cursor is closed and the query released in finally, so both are freed even when
        // reading a row throws.
        try {
            arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String str = cursor.getString(0);
                arrayList.add(str);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return arrayList;
    }

    /**
     * Returns ids of specs listing the given id as prerequisite, in cursor order, with the same
     * null binding and cleanup as getWorkTags.
     */
    public ArrayList getDependentWorkIds(String id) {
        WorkDatabase db = (WorkDatabase_Impl) primary;
        BoundQuery query = BoundQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        if (id == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, id);
        }

        db.b();
        Cursor cursor = db.i(query);
        ArrayList arrayList;
        try {
            arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String str = cursor.getString(0);
                arrayList.add(str);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return arrayList;
    }

    /**
     * Returns null both when no row has the key and when its long_value is NULL; otherwise the
     * stored number.
     */
    public Long getLongPreference(String key) {
        WorkDatabase db = (WorkDatabase_Impl) primary;
        BoundQuery query = BoundQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        query.bindString(1, key);

        db.b();
        Cursor cursor = db.i(query);
        Long result = null;
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                result = Long.valueOf(cursor.getLong(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return result;
    }

    /**
     * c() is called before the try and j() only after insert returns normally, while g() runs in
     * finally on every path, so a throwing insert skips j() but still reaches g().
     */
    public void insertInTransaction(WorkRecord workSpec) {
        WorkDatabase db = (WorkDatabase_Impl) primary;
        db.b();
        db.c();
        try {
            ((EntityInserter) secondary).insert(workSpec);
            db.j();
        } finally {
            db.g();
        }
    }

    /**
     * Kinds 10, 11 and 12 pair the database with EntityInserter variants 1, 3 and 6, and every
     * other id gets variant 0; insertInTransaction hands records to that inserter.
     */
    public ClipboardManager2(WorkDatabase_Impl db, int id) {
        this.kind = id;
        switch (id) {
            case 10:
                this.primary = db;
                this.secondary = new EntityInserter(db, 1);
                break;

            case 11:
                this.primary = db;
                this.secondary = new EntityInserter(db, 3);
                break;

            case 12:
                this.primary = db;
                this.secondary = new EntityInserter(db, 6);
                break;

            default:
                this.primary = db;
                this.secondary = new EntityInserter(db, 0);
                break;
        }
    }

    /**
     * Kind 22 keeps the view in secondary and an OverScroller in primary, created with friction
     * 0.6.
     */
    public ClipboardManager2(ExtendedImageView iv, Context context) {
        this.kind = 22;
        this.secondary = iv;
        OverScroller scroller = new OverScroller(context);
        this.primary = scroller;
        scroller.setFriction(0.6F);
    }

    /**
     * True only when primary is ATTESTED and the list in secondary holds at least one entry.
     */
    public boolean isAttested() {
        return (AttestationStatus) primary == AttestationStatus.ATTESTED && !((List) secondary).isEmpty();
    }

    /**
     * Joins items with commas and no spaces inside brackets, passing each through n11.a first; an
     * empty list gives "[]".
     */
    public String listToString() {
        List list = (List) secondary;
        StringBuilder result = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                result.append(',');
            }
            String item = n11.a((String) list.get(i));
            result.append(item);
        }
        result.append(']');
        return result.toString();
    }

    /**
     * Publishes a TransferStatus for the service's session and refreshes the notification. %1
     * becomes the 1-based file number and %2 the total, so fileIndex 0 of 3 shows "1" and "3".
     * With 512 of 2048 bytes sent, the percentage is 100·512/2048 = 25 in long arithmetic; a total
     * of zero or less gives 0 instead of a division by zero.
     */
    public void updateSendProgress(String filename, int fileIndex, int totalFiles, long bytesSent, long totalBytes) {
        TransferStatus progress = new TransferStatus(
                ((SendToPcService) secondary).session, false, true, (String) primary,
                filename, fileIndex, totalFiles, bytesSent, totalBytes, null);
        SendToPcService.publishStatus(progress);

        String title = ((SendToPcService) secondary).getString(R.string.sendToPcSending);
        String message = title
                .replace("%1", String.valueOf(fileIndex + 1))
                .replace("%2", String.valueOf(totalFiles));
        int progressVal = totalBytes <= 0L ? 0 : (int) (100L * bytesSent / totalBytes);
        ((SendToPcService) secondary).showNotification(message, false, progressVal);
    }

    /**
     * Publishes a status with no filename and zero bytes, then shows the preparing notification at
     * progress 0.
     */
    public void startSendToPc(int fileCount, int totalFiles) {
        TransferStatus progress = new TransferStatus(
                ((SendToPcService) secondary).session, true, false, (String) primary,
                null, fileCount, totalFiles, 0L, 0L, null);
        SendToPcService.publishStatus(progress);

        String message = ((SendToPcService) secondary).getString(R.string.sendToPcPreparing);
        ((SendToPcService) secondary).showNotification(message, true, 0);
    }

    /**
     * Shows the panel and clears colorProfileEnabled while editing. showBackButton true starts
     * from defaults, brightness 100 on a 0–200 scale and an identity matrix; false loads saved
     * values from default preferences. Apply, reset and cancel get ColorProfileClickListener modes
     * 0, 1 and 2.
     */
    public void showColorCalibration(boolean showBackButton) {
        View view = (View) secondary;
        View calibrationView = view.findViewById(R.id.displayCalibration);
        calibrationView.setVisibility(0);
        ExtendedImageView imageView = (ExtendedImageView) primary;
        imageView.colorProfileEnabled = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        String[] colorCodes = {"Red", "Green", "Blue"};
        Button applyButton = view.findViewById(R.id.colorApply);
        applyButton.setOnClickListener(new ColorProfileClickListener(this, 0));
        Button resetButton = view.findViewById(R.id.colorReset);
        resetButton.setOnClickListener(new ColorProfileClickListener(this, 1));
        Button cancelButton = view.findViewById(R.id.colorCancel);
        cancelButton.setOnClickListener(new ColorProfileClickListener(this, 2));
        ButtonSeekBar brightnessSeekBar = view.findViewById(R.id.colorBrightness);
        brightnessSeekBar.setDefaultValue(100);
        brightnessSeekBar.setLabel(R.string.brightness);
        brightnessSeekBar.setBackgroundGradient(ButtonSeekBar.COLORS_TEAL_TO_LIGHT_GRAY);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
        brightnessSeekBar.setMax(200);
        brightnessSeekBar.setAllowFullScreenAdjusting(false);
        brightnessSeekBar.setProgress(showBackButton ? 100 : prefs.getInt("colorProfileBrightness", 100));

        // seekBars is indexed [row][col] but colorProfileMatrix [col][row]. The row picks label
        // and gradient colour, and the key is "colorProfile" + colorCodes[col] + colorCodes[row].
        // For example, seekBars[1][0] is colorRedGreen, labelled green and stored as
        // "colorProfileRedGreen".
        ButtonSeekBar[][] seekBars = new ButtonSeekBar[3][3];
        seekBars[0][0] = view.findViewById(R.id.colorRedRed);
        seekBars[1][0] = view.findViewById(R.id.colorRedGreen);
        seekBars[2][0] = view.findViewById(R.id.colorRedBlue);
        seekBars[0][1] = view.findViewById(R.id.colorGreenRed);
        seekBars[1][1] = view.findViewById(R.id.colorGreenGreen);
        seekBars[2][1] = view.findViewById(R.id.colorGreenBlue);
        seekBars[0][2] = view.findViewById(R.id.colorBlueRed);
        seekBars[1][2] = view.findViewById(R.id.colorBlueGreen);
        seekBars[2][2] = view.findViewById(R.id.colorBlueBlue);

        int[] labels = {R.string.red, R.string.green, R.string.blue};
        int[] colors = {-65536, -16711936, -16776961}; // Red, Green, Blue
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                ButtonSeekBar seekBar = seekBars[row][col];
                seekBar.setMax(255);
                seekBar.setAllowFullScreenAdjusting(false);
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, col, row));

                // Diagonal bars default to 255 and the rest to 0, giving an identity matrix scaled
                // to 255.
                int defaultValue = row == col ? 255 : 0;
                seekBar.setDefaultValue(defaultValue);
                seekBar.setCorrectValue(defaultValue);
                seekBar.setLabel(view.getContext().getString(labels[row]) + ":");
                seekBar.setBackgroundGradient(new int[]{-16777216, colors[row]});

                int progress = showBackButton ? defaultValue : prefs.getInt("colorProfile" + colorCodes[col] + colorCodes[row], defaultValue);
                seekBar.setProgress(progress);
                imageView.colorProfileMatrix[col][row] = progress;
            }
        }
        // Requests a redraw so the view picks up the matrix values just loaded.
        imageView.invalidate();
    }

    /**
     * Reverses showColorCalibration's visibility and profile switch, then redraws; slider values
     * and preferences are left as they are.
     */
    public void hideCalibrationView() {
        View view = (View) secondary;
        View calibrationView = view.findViewById(R.id.displayCalibration);
        calibrationView.setVisibility(8);
        ExtendedImageView imageView = (ExtendedImageView) primary;
        imageView.colorProfileEnabled = true;
        imageView.invalidate();
    }

    /**
     * secondary is the instance whose secondary map tracks tasks, and primary is this listener's
     * task. Removing it keeps later notifyAllResults calls from reaching a finished task; the
     * synchronized wrapper makes the removal atomic.
     */
    @Override
    public void onComplete(TaskResult iPostListener) {
        ClipboardManager2 clientInfo = (ClipboardManager2) this.secondary;
        Map<TaskSource, Boolean> callbacks = (Map) clientInfo.secondary;
        TaskSource client = (TaskSource) this.primary;

        callbacks.remove(client);
    }

    /**
     * Each map is copied under its own lock, as iterating a Collections.synchronizedMap requires,
     * and the copies are walked outside the locks so the maps can change while callbacks run.
     * Entries mapped to true are always notified; false ones only when includePolling is set.
     * Tasks receive the status as an ApiException.
     */
    public void notifyAllResults(boolean includePolling, Status status) {
        Map<BasePendingResult<?>, Boolean> pendingResults;
        synchronized ((Map) this.primary) {
            pendingResults = new HashMap<>((Map<? extends BasePendingResult<?>, ? extends Boolean>) this.primary);
        }

        Map<TaskSource, Boolean> clientCallbacks;
        synchronized ((Map) this.secondary) {
            clientCallbacks = new HashMap<>((Map<? extends TaskSource, ? extends Boolean>) this.secondary);
        }

        for (Map.Entry<BasePendingResult<?>, Boolean> entry : pendingResults.entrySet()) {
            if (includePolling || entry.getValue()) {
                entry.getKey().c(status);
            }
        }

        for (Map.Entry<TaskSource, Boolean> entry : clientCallbacks.entrySet()) {
            if (includePolling || entry.getValue()) {
                entry.getKey().trySetError(new ApiException(status));
            }
        }
    }

    /**
     * Both branches scale stored coordinates by the XMP bitmap size and then map them through the
     * view's current matrix into canvas space before drawing.
     */
    @Override
    public void draw(Canvas canvas) {
        Paint p;
        Matrix m;
        float[] pts;
        float[] points;
        Paint paint;
        switch (kind) {
            case 23 -> {
                pts = ((GradientCorrection) primary).getControlPoints();
                ExtendedImageView iv = (ExtendedImageView) secondary;
                m = iv.getCurrentXMPMatrix();

                // Only indices 0–3 are scaled, x by width and y by height, though mapPoints maps
                // every entry of pts.
                for (int i = 0; i < 4; i += 2) {
                    pts[i] *= (float) iv.getXMPBitmap().getWidth();
                    if (i + 1 < 4) {
                        pts[i + 1] *= (float) iv.getXMPBitmap().getHeight();
                    }
                }

                m.mapPoints(pts);

                p = new Paint();
                // The end point of the last segment (x2, y2) comes from
                // NumberFormatter.scaleOffset applied to each axis with factor 200.
                float x2 = NumberFormatter.scaleOffset(pts[2], pts[0], 200, pts[0]);
                float y2 = NumberFormatter.scaleOffset(pts[3], pts[1], 200, pts[1]);
                p.setStrokeWidth(50000);
                float lastX = 0, lastY = 0;
                float nextSeg;

                // draw the line in short segments with rising opacity, then extend it to the far end
                for (float seg = 0; seg < 1; seg = nextSeg) {
                    float dx = pts[2] - pts[0];
                    float dy = pts[3] - pts[1];
                    nextSeg = seg + 0.05f;
                    lastX = dx * nextSeg + pts[0];
                    // Alpha is seg·180, rising by 9 for each 0.05 step from 0 toward about 171;
                    // the final extension reuses the last colour set.
                    p.setColor(Color.argb((int) (seg * 180), 255, 255, 255));
                    lastY = dy * nextSeg + pts[1];
                    canvas.drawLine(dx * seg + pts[0], dy * seg + pts[1], lastX, lastY, p);
                }

                canvas.drawLine(lastX, lastY, x2, y2, p);
            }

            default -> {
                points = ((RawSettings) primary).getRedEyePoints();
                // No red-eye points means nothing is drawn.
                if (points == null) {
                    return;
                }
                ExtendedImageView iv = (ExtendedImageView) secondary;
                Matrix matrix = iv.getCurrentXMPMatrix();

                // Even indices are x values scaled by width and odd ones y values scaled by
                // height; the bounds check lets an odd-length array end on an unpaired x.
                for (int mx = 0; mx < points.length; mx += 2) {
                    points[mx] *= iv.getXMPBitmap().getWidth();
                    if (mx + 1 < points.length) {
                        points[mx + 1] *= iv.getXMPBitmap().getHeight();
                    }
                }

                matrix.mapPoints(points);

                paint = StrokeTouchHandler.createStrokePaint();

                Path path = new Path();

                // Each four floats are opposite corners (left, top, right, bottom) of one oval;
                // the length must be a multiple of four or the reads pass the end. All ovals go
                // into one path, stroked once 5 pixels wide.
                for (int i = 0; i < points.length; i += 4) {
                    float ax = points[i];
                    float ay = points[i + 1];
                    float bx = points[i + 2];
                    float by = points[i + 3];
                    RectF rect = new RectF(ax, ay, bx, by);
                    path.addOval(rect, Path.Direction.CW);
                }

                paint.setColor(-1);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(5);
                canvas.drawPath(path, paint);
            }
        }
    }
}
