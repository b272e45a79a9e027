/*
 * Function modifier flags on top of callable metadata; isSuspend overrides a supertype
 * declaration.
 */
package metadata;

import functions.KotlinFunctionBase;

public interface FunctionMetadata extends CallableMetadata, KotlinFunctionBase {
   boolean isExternal();

   boolean isInfix();

   boolean isInline();

   boolean isOperator();

   @Override
   boolean isSuspend();
}
