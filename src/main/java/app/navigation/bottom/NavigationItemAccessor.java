/*
 * Adds no members to ItemClickHandler; it declares only that supertype.
 */
package app.navigation.bottom;

import navigation.ItemClickHandler;

public interface NavigationItemAccessor extends ItemClickHandler {}
