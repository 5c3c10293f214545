/*
 * Page fragment that inflates the about layout and fills its version line with a label, a space
 * and the installed package's version name. Each time it resumes, it also sets the host's action
 * bar title.
 */
package com.rentaren.beergame.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentaren.beergame.R;

/**
 * Shows the app's name and version.
 */
public class AboutFragment extends Fragment {
	private int layoutID = R.layout.fragment_about;

	/**
	 * The host is cast to ActionBarActivity, so this page only works inside such an activity.
	 */
	public void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.page_about));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layoutID, container, false);
		TextView txt_version = (TextView) view.findViewById(R.id.txt_version);
		try {
			// If the package lookup fails, the stack trace is printed and the view keeps its
			// layout text.
			txt_version.setText(getResources().getString(R.string.about_version) + " "
					+ getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return view;
	}
}
