/*
 * One-method factory: create takes a class and extras and returns another ViewModelFactory.
 */
package viewmodel;

import extras.FactoryExtras;

public abstract interface ViewModelFactory
{
  public abstract ViewModelFactory create (Class cls, FactoryExtras extras2);
}
