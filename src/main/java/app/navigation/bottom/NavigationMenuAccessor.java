/*
 * Adds no members to ItemSelectionHandler; it declares only that supertype.
 */
package app.navigation.bottom;

import navigation.ItemSelectionHandler;

public interface NavigationMenuAccessor extends ItemSelectionHandler {

}
