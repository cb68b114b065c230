/*
 * A CategoryRequest for the category_id resource with an empty filter string, used as the
 * unfiltered starting request for browsing.
 */
package com.sydato.android.app.main.browse.initial;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.main.browse.category.CategoryRequest;

public class InitialRequest extends CategoryRequest {
	public InitialRequest(Context context) {
		super(context.getResources().getInteger(R.integer.category_id), "", context);
	}
}
