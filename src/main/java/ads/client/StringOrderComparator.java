/*
 * Orders strings by their position in TestDeviceList.order, so with an order of ["a","b"],
 * compare("b","a") is 1.
 */
package ads.client;

import java.util.Comparator;
import java.util.List;

import w3.TestDeviceList;

public final class StringOrderComparator implements Comparator {
    public static final StringOrderComparator INSTANCE = new StringOrderComparator();

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        List list = TestDeviceList.order;
        // A string missing from the list gets index -1 and ranks below every listed string.
        return list.indexOf((String) obj) - list.indexOf((String) obj2);
    }
}
