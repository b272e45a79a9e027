package com.elrelia.component.persistence;

/**
 * Exposes a width and a height as whole numbers through two getters.
 */
public interface Dimensions {

    int getWidth();
    int getHeight();

}
