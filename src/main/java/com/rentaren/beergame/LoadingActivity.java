/*
 * Plays a splash sequence on one image: fade in, fade out, swap the image, fade in again, fade out
 * again. Each animation's end starts the next one. When the second fade-in starts, stored
 * preferences are loaded into the application: user id, name, token and the current game id per
 * mode. Stale data is cleared first when the stored version is older than the installed one. When
 * the last fade-out ends, the app opens `HomeActivity` if a positive user id was loaded, and
 * `FirstTimeActivity` otherwise.
 */
package com.rentaren.beergame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class LoadingActivity extends Activity {
	/**
	 * Used as the start offset of both fade-outs, so each fade-out begins 800 ms after it is
	 * started.
	 */
	private final int delayMillis = 800;

	private final static String tag = "LoadingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_loading);

		ImageView img_loading = (ImageView) findViewById(R.id.img_loading);
		Animation fade_in1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		Animation fade_out1 = AnimationUtils.loadAnimation(this,
				R.anim.fade_out);

		Animation fade_in2 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		Animation fade_out2 = AnimationUtils.loadAnimation(this,
				R.anim.fade_out);
		fade_out1.setStartOffset(delayMillis);
		fade_out2.setStartOffset(delayMillis);
		fade_in1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_loading.startAnimation(fade_out1);
			}
		});

		fade_out1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The image swaps only after the first fade-out, so the second fade shows the new
				// picture.
				img_loading.setImageResource(R.drawable.img_loading_beergame);
				img_loading.startAnimation(fade_in2);
			}
		});

		fade_in2.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Loading here, at the start of the second fade-in, means the id is set well
				// before `nextPage` reads it at the end of the last fade-out.
				loaduID();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_loading.startAnimation(fade_out2);
			}
		});

		fade_out2.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				nextPage();
				img_loading.setVisibility(View.INVISIBLE);
			}
		});

		img_loading.startAnimation(fade_in1);
		// loading done
		// then load uID
	}

	private void loaduID() {
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		try {

			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = getSharedPreferences("rentaRen_BeerGame",
				MODE_PRIVATE);
		int pre_ver = sp.getInt("bg_version", -1);
		// A version that was never stored reads as -1. That is below any version code of 0 or
		// more, so a fresh install always runs `update`.
		if (pre_ver < versionCode) {
			update(pre_ver);

		}

		// Missing entries fall back to -1 for the id, null for the name and token, and 0 for the
		// game ids.
		int uid = sp.getInt("bg_ID", -1);
		String un = sp.getString("bg_uc", null);
		BeerGameApplication.setuID(uid);
		BeerGameApplication.setUserName(un);
		BeerGameApplication.setToken(sp.getString("bg_token", null));
		getBeerGameApplication().setCurrentGameID_course(
				sp.getInt("current_course", 0));
		getBeerGameApplication().setCurrentGameID_single(
				sp.getInt("current_single", 0));
		getBeerGameApplication().setCurrentGameID_multi(
				sp.getInt("current_muti", 0));

	}

	private void update(int pre_ver) {
		SharedPreferences sp = getSharedPreferences("rentaRen_BeerGame",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();

		// 舊版資料全部清除
		if (pre_ver <= 10) {
			se.clear();
		} else if (pre_ver < 102) {
			se.clear();

		}

		// now_version
		try {
			// The current version is written even after a clear, so the next launch compares
			// against it.
			se.putInt("bg_version",
					getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// `commit` applies the changes in memory before returning, so the reads that follow in
		// `loaduID` already see the cleared values.
		se.commit();
	}

	private void nextPage() {
		// Only a positive id counts as a known user. The default of -1 and the value 0 both lead
		// to `FirstTimeActivity`.
		if (BeerGameApplication.getuID() > 0) {
			startActivity(new Intent().setClass(this, HomeActivity.class));
		} else {
			startActivity(new Intent()
					.setClass(this, FirstTimeActivity.class));
		}

	}

	private BeerGameApplication getBeerGameApplication() {
		return (BeerGameApplication) getApplication();
	}

}
