/*
 * Marker type with no methods; implementing it requires no code.
 */
package com.belsalio.sdk.core.base.interfaces;

public interface IAdEpgOperationHandler {
}
