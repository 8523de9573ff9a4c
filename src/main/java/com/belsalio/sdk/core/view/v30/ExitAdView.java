/*
 * Empty holder for a listener interface that declares no methods.
 */
package com.belsalio.sdk.core.view.v30;

public class ExitAdView {

	public interface OnItemClickListener {
	}
}
