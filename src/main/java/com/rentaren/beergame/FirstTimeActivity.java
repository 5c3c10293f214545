/*
 * Startup screen with two panels, one for registering by name and one for logging in with email
 * and password; only one panel is visible when idle. The switch buttons slide the current panel
 * out, and its animation listener slides the other panel in. Login checks the input, shows a
 * progress dialog and runs LoginTask; registration runs RegisterTask. Either success writes the
 * user's details to the "rentaRen_BeerGame" preferences, sets the static user ID and name on
 * BeerGameApplication, opens HomeActivity and finishes this screen.
 */
package com.rentaren.beergame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.rentaren.beergame.connect.model.callback.OnTaskCallBack_Boolean;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.connect.task.LoginTask;
import com.rentaren.beergame.connect.task.RegisterTask;
import com.rentaren.beergame.data.cls.User;

public class FirstTimeActivity extends Activity{

	private final static String tag = "FirstTimeActivity";
	/**
	 * Created once in onCreate and shown only during login; registration runs without it.
	 */
	private ProgressDialog pDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_time);

		final View view_login = findViewById(R.id.view_login);
		final View view_new = findViewById(R.id.view_new);

		// The register panel is shown first; the login panel stays hidden until the user switches
		// to it.
		view_login.setVisibility(View.INVISIBLE);
		final EditText txt_name = (EditText) findViewById(R.id.txt_newUserName);
		final EditText txt_mail = (EditText) findViewById(R.id.txt_mail);
		final EditText txt_pass = (EditText) findViewById(R.id.txt_password);
		View btn_switch_new2login = findViewById(R.id.btn_switch_new2login);
		View btn_switch_login2new = findViewById(R.id.btn_switch_login2new);
		View btn_register = findViewById(R.id.btn_register);
		View btn_login = findViewById(R.id.btn_login);

		final Animation slideOutToLeft= AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);
		final Animation slideOutToRight= AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);

		final Animation slideInFromLeft= AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
		final Animation slideInFromRight= AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);

		//======================================================================================
		// progress dialog
		//======================================================================================
		pDialog = new ProgressDialog(this);
		// Built once here and reused for every login attempt, so the show and dismiss calls check
		// isShowing first.
		pDialog.setMessage(this.getResources().getString(R.string.connecting_connecting));

		//======================================================================================
		// draw animation
		//======================================================================================
		slideOutToLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Both panels must be visible while the old one slides out and the new one slides
				// in; the end callback then hides the panel that left.
				view_login.setVisibility(View.VISIBLE);
				view_new.setVisibility(View.VISIBLE);
				view_login.startAnimation(slideInFromRight);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view_new.setVisibility(View.INVISIBLE);
			}
		});

		// Mirror of the listener above: the login panel leaves to the right while the register
		// panel enters from the left.
		slideOutToRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view_login.setVisibility(View.VISIBLE);
				view_new.setVisibility(View.VISIBLE);
				view_new.startAnimation(slideInFromLeft);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view_login.setVisibility(View.INVISIBLE);
			}
		});

		//======================================================================================
		// set listener
		//======================================================================================
		btn_switch_new2login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the outgoing animation is started here; its listener starts the incoming
				// one.
				view_new.startAnimation(slideOutToLeft);
			}
		});

		btn_switch_login2new.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				view_login.startAnimation(slideOutToRight);
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is shown before validation and dismissed again on each failing
				// branch, so it stays up only while LoginTask runs.
				if(pDialog != null && !pDialog.isShowing()){
					pDialog.show();
				}
				String mail = txt_mail.getText().toString();
				String pass = txt_pass.getText().toString();

					if(mail == null || mail.isEmpty() || pass == null || pass.isEmpty()) {
						if(pDialog != null && pDialog.isShowing()){
							pDialog.dismiss();
						}
							new AlertDialog.Builder (FirstTimeActivity.this)
								.setMessage(FirstTimeActivity.this.getResources().getString(R.string.msg_plz_enter_email_and_pass))
								.show();
					} else {
							if(mail.matches("^[_A-Za-z0-9-]+([.][_A-Za-z0-9-]+)*@[A-Za-z0-9-]+([.][A-Za-z0-9-]+)*$")) {
							login(mail, pass);
						}	
					else {
						if(pDialog != null && pDialog.isShowing()){
							pDialog.dismiss();
						}
						new AlertDialog.Builder(FirstTimeActivity.this)
						.setMessage(FirstTimeActivity.this.getResources().getString(R.string.msg_formate_wrong))
						.show();
					}
					}
					
				
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = txt_name.getText().toString();
				// No progress dialog and no format check here; any non-empty name is sent to
				// RegisterTask.
				if(name == null || name.isEmpty()){
					new AlertDialog.Builder(FirstTimeActivity.this)
					.setMessage(FirstTimeActivity.this.getResources().getString(R.string.msg_plz_enter_name))
					.show();
				}else {
				register(name);
				}
			}
		});
	}

	private void login(String email, String pass){
		LoginTask task = new LoginTask(this, new OnTaskCallBack_Boolean<User>() {
		
			@Override
			public void onTaskCallback(boolean isSuccess, User result) {
				// On success this calls the one-argument callback below on the same object; on
				// failure nothing else happens, and the user stays on this screen.
				if(isSuccess)	onTaskCallback(result);
				
				// Runs on success and on failure, so the dialog never stays open once the task
				// reports back.
				if(pDialog != null && pDialog.isShowing()){
					pDialog.dismiss();
				}
			}
			
			@Override
			public void onTaskCallback(User result) {
				// Stores ID, name, email and password under the "bg_" keys; registration stores
				// only ID and name.
				SharedPreferences sp = getSharedPreferences("rentaRen_BeerGame", MODE_PRIVATE);
				SharedPreferences.Editor se = sp.edit();
				se.putInt("bg_ID", result.getID());
				se.putString("bg_uc", result.getName());
				se.putString("bg_ue", result.getEmail());
				se.putString("bg_pw", result.getPassword());
				se.commit();
				// Sets the static session fields so screens opened next can read the user without
				// going back to preferences.
				BeerGameApplication.setuID(result.getID());
				BeerGameApplication.setUserName(result.getName());
				startActivity(new Intent().setClass(FirstTimeActivity.this, HomeActivity.class));
				// Removes this screen from the back stack, so Back from HomeActivity does not
				// return here.
				finish();
				
				
			}
		});
		// execute LoginTask to login
		task.execute(new String []{email, pass});
	}
	
	/**
	 * register
	 * 
	 * @param name
	 */
	private void register(final String name){
			// Only the success callback is passed, so this screen does nothing further when
			// registration fails.
			RegisterTask registerTask = new RegisterTask(this,new OnTaskCallback<User>(){

				public void onTaskCallback(User result) {
					Log.v(tag,"uID = "+result.getID());
					Log.v(tag,"uName = "+result.getName());
					SharedPreferences sp = getSharedPreferences("rentaRen_BeerGame", MODE_PRIVATE);
					SharedPreferences.Editor se = sp.edit();

					
					se.putString("bg_uc", result.getName());
					se.putInt("bg_ID", result.getID());
					
					se.commit();
					
					// Reads the ID back after commit; -1 in the log means the write did not land.
					Log.v(tag, "uID in sp = "+sp.getInt("bg_ID", -1));
					
					BeerGameApplication.setuID(result.getID());
					BeerGameApplication.setUserName(result.getName());
					
					startActivity(new Intent().setClass(FirstTimeActivity.this, HomeActivity.class));
					finish();

				}
			});
			// The name is the only argument the task receives.
			registerTask.execute(new String[]{name});
	}
	
	private BeerGameApplication getBeerGameApplication() {
		return (BeerGameApplication) this.getApplication();
	}

}
