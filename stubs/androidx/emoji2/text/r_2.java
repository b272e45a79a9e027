package androidx.emoji2.text;

/**
 * Stand-in for a small two-value holder (a, b) that R8 merged: the spring animation handler keeps
 * its choreographer and duration scale listener in a; the consent form callback keeps its
 * activity (a) and result handler (b).
 */
public class r_2 {
    public Object a;
    public Object b;

    public r_2() {
    }

    public r_2(Object a) {
        this.a = a;
    }

    public r_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
