/*
 * Interface mapping an integer to a string value.
 */
package app.ui;

public interface CurrentValueCalculator {

    String getCurrentValue(int num);

}
