/*
 * Page fragment that shows the static rules layout and sets the host's action bar title whenever
 * it resumes.
 */
package com.rentaren.beergame.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentaren.beergame.R;

/**
 * Shows the rules of the game.
 */
public class RuleFragment extends Fragment {
	private int layoutID = R.layout.fragment_rule;

	public void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.page_rule));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(layoutID, container, false);
	}
}
