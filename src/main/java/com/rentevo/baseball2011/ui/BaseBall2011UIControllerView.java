/*
 * A View with no behaviour of its own beyond holding, in a static field, the NexusXmlChecker task
 * the tests read after launch.
 */
package com.rentevo.baseball2011.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rentevo.nexus2.NexusXmlChecker;

public class BaseBall2011UIControllerView extends View {

	public static NexusXmlChecker updateChecker;

	public BaseBall2011UIControllerView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}
}
