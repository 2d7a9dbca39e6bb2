/*
 * Adds nothing to ScrollView. Its two constructors let it be created from code or inflated from
 * XML layouts.
 */
package br.com.normerio.Babyzone.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view the place and news screens scroll their content in; they follow its scroll
 * through the view tree observer.
 */
public class OverScrollView extends ScrollView {

	public OverScrollView(Context oContext) {
		super(oContext);
	}

	public OverScrollView(Context oContext, AttributeSet oAttrs) {
		super(oContext, oAttrs);
	}
}
