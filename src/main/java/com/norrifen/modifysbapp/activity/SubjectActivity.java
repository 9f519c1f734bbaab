/*
 * Shows a titled screen that displays either the box view or the subject view, chosen by the
 * "class" extra, with a back bar that closes it.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.ValidationUtils;

public class SubjectActivity extends BaseActivity {
	private RelativeLayout backLayout;
	private TextView backText;
	private View subjectView, boxView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);
		String title = getIntent().getStringExtra("title");
		String cls = getIntent().getStringExtra("class");
		backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
		backText = (TextView) findViewById(R.id.title_layout_backtv);

		subjectView = findViewById(R.id.subject);
		boxView = findViewById(R.id.box);
		// An empty or missing title keeps the layout's default back text.
		if (ValidationUtils.isNotEmptyValue(title)) {
			backText.setText(title);
		}
		// "box" shows the box view; any other non-empty value shows the subject view; an empty or
		// missing value leaves both as the layout sets them.
		if (ValidationUtils.isNotEmptyValue(cls)) {
			if ("box".equals(cls)) {
				boxView.setVisibility(View.VISIBLE);
				subjectView.setVisibility(View.GONE);
			} else {
				subjectView.setVisibility(View.VISIBLE);
				boxView.setVisibility(View.GONE);
			}
		}
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	public void initViews() {


	}

	@Override
	public void loadData() {


	}
}
