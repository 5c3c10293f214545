/*
 * Runs the settings screen as a list of Setting rows: a user group (ID, name, email, password) and
 * a version group (edition, keys, upgrade). Tapping a row calls that row's onClickFunction, which
 * opens a dialog. Confirming a dialog starts a server task, and the task's integer callback
 * handles the answer. On result 1 the callback writes the change to the shared preferences and to
 * oldUser, updates the row and refreshes the list. onAttach must run before onCreateView, because
 * it loads oldUser, keys and the progress dialog that the rows and dialogs rely on.
 */
package com.rentaren.beergame.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.HomeActivity;
import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.connect.task.AddNewKeyTask;
import com.rentaren.beergame.connect.task.SignInTask;
import com.rentaren.beergame.connect.task.UpdateUserEmailTask;
import com.rentaren.beergame.connect.task.UpdateUserNameTask;
import com.rentaren.beergame.connect.task.UpdateUserPassTask;
import com.rentaren.beergame.data.cls.Key;
import com.rentaren.beergame.data.cls.User;
import com.rentaren.beergame.database.KeyDAO;
import com.rentaren.beergame.etc.PageType;
import com.rentaren.beergame.model.Setting;

import java.util.ArrayList;
import java.util.Date;

public class SettingFragment_v4 extends Fragment {
	
	private final String tag = "SettingFragment_v4";
	
	/**
	 * Rows are created in onCreateView. Clickable rows override onClickFunction, and the task
	 * callbacks later change their summary or visibility.
	 */
	private Setting item_key;
	private Setting item_uid;	
	private Setting item_upgrade;
	private Setting item_pass;
	private Setting item_un;
	private Setting item_ue;
	private Setting item_ver;
	private Setting title_user;
	private Setting title_key;
	/**
	 * SettingListAdapter holds this same list object, so a change to a row shows after
	 * adapter.notifyDataSetChanged().
	 */
	private ArrayList<Setting> items = new ArrayList<Setting>();
	
	/**
	 * In-memory copy of the user, read from the preferences in onAttach. Email and password stay
	 * null unless both are stored, and a null email is how the rows decide that no email is bound
	 * yet.
	 */
	private User oldUser;
	/**
	 * Host activity cast to HomeActivity; attaching to any other activity throws
	 * ClassCastException in onAttach.
	 */
	private HomeActivity parnet;
	private SharedPreferences sp;
	
	private SettingListAdapter adapter;
	
	/**
	 * Feeds KeysListAdapter in changeKey and is reloaded from BeerGameApplication after a key is
	 * added.
	 */
	private ArrayList<Key> keys;
	/**
	 * One progress dialog is shared by every server task: callers show it only if it is hidden,
	 * and callbacks dismiss it only if it is showing.
	 */
	private ProgressDialog pDialog;
	/**
	 * The most recently opened key dialog, kept so the tag-saved callback can dismiss it before
	 * reopening the list.
	 */
	private AlertDialog keyDialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parnet = (HomeActivity) getActivity();
		// Marks the settings page as current on the host before any view is built.
		parnet.setPage_now(PageType.page_SETTING);
		
		sp = parnet.getSharedPreferences("rentaRen_BeerGame", Context.MODE_PRIVATE);
		// ID defaults to -1 and name to "" when nothing is stored, so the ID row then reads "-1".
		oldUser = new User(sp.getInt("bg_ID", -1), sp.getString("bg_uc", ""));
		String mail = sp.getString("bg_ue", null);
		String pass = sp.getString("bg_pw", null);
		// Both values are needed; with only one of them stored, the user is treated as having no
		// email and no password.
		if (mail != null && pass != null) {
			oldUser.setEmail(mail);
			oldUser.setPassword(pass);
		}
		keys = BeerGameApplication.getKeys();
		
		pDialog = new ProgressDialog(parnet);
		pDialog.setMessage(getResources().getString(R.string.connecting_connecting));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout root is itself the ListView. It is inflated with attachToRoot false so that
		// the fragment adds it to the container.
		final ListView view = (ListView) inflater.inflate(R.layout.fragment_setting, container, false);
		
		// Section headers for the two groups; the empty bodies keep Setting's own onClickFunction.
		title_user = new Setting(true, getResources().getString(R.string.setting_title_user)) {};
		title_key = new Setting(true, getResources().getString(R.string.setting_title_versionInfo)) {};
		
		item_uid = new Setting(getResources().getString(R.string.setting_item_uid),String.valueOf(oldUser.getID())){};
		
		// Renaming needs a bound email; changeUserName checks this again because it can also be
		// called directly.
		item_un = new Setting(getResources().getString(R.string.setting_item_Name), oldUser.getName()) {
			@Override
			public void onClickFunction() {
				if (oldUser.getEmail() == null) {
					showOneLineMsgDialogFromRes(R.string.setting_msg_plzBindEmail);
				} else {
					changeUserName();
				}
			}
		};
		
		item_ue = new Setting(false, getResources().getString(R.string.setting_item_mail)) {
			@Override
			public void onClickFunction() {
				changeEmailAndPW();
			}
		};
		
		// With no email bound, the summary invites the user to set one instead of showing an
		// address.
		if (oldUser.getEmail() == null) {
			item_ue.setSummary(getResources().getString(R.string.setting_sum_setNewMail));
		} else {
			item_ue.setSummary(oldUser.getEmail());
		}
		
		item_pass = new Setting(getResources().getString(R.string.setting_item_pass),getResources().getString(R.string.setting_msg_pass)){
			@Override
			public void onClickFunction() {
				changePassword();
			}
		};
		
		// The password row stays hidden until an email and password exist; the new-email callback
		// makes it visible.
		if (oldUser.getPassword() == null) {
			item_pass.setVisibale(false);
		}
		
		item_key = new Setting(false, getResources().getString(R.string.setting_item_key)) {
			@Override
			public void onClickFunction() {
				if (oldUser.getEmail() == null) {
					showOneLineMsgDialogFromRes(R.string.setting_msg_plzBindEmail);
				} else {
					changeKey();
				}
			}
		};
		
		item_ver = new Setting(false, getResources().getString(R.string.setting_item_currentVersion)) {};
		String versionInfo = "";
		try {
			// If the package lookup fails, versionInfo stays "" and the summary starts with just
			// the separating space.
			versionInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionInfo += " ";
		
		// Student is checked before pro, so a build where both are true shows the class label.
		if (BeerGameApplication.isStudent()) {
			versionInfo += getResources().getString(R.string.setting_item_ver_class);
		} else if (BeerGameApplication.isPro()) {
			versionInfo += getResources().getString(R.string.setting_item_ver_pro);
		} else {
			versionInfo += getResources().getString(R.string.setting_item_ver_free);
		}
		item_ver.setSummary(versionInfo);
	
		// Opens a fixed web address in whatever app handles ACTION_VIEW.
		item_upgrade = new Setting(false, getResources().getString(R.string.setting_item_ver_upgrade)) {
			@Override
			public void onClickFunction() {
				super.onClickFunction();
				Uri uri = Uri.parse("http://www.company.example/");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		};
		
		// A view made again for this fragment starts from an empty list, not a second copy.
		items.clear();
		// Row order here is display order, and click positions index straight into this list.
		items.add(title_user);
		items.add(item_uid);
		items.add(item_un);
		items.add(item_ue);
		items.add(item_pass);	
		items.add(title_key);
		items.add(item_ver);
		items.add(item_key);
		items.add(item_upgrade);
		
		adapter = new SettingListAdapter(items);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hidden rows still take a position because the adapter returns a gone placeholder
				// for them, so position always matches the index in items.
				Setting p = adapter.getItem(position);
				p.onClickFunction();
			}
		});
		return view;
	}
	
	
	// 使用者名稱 修改
	protected void changeUserName() {
		if (oldUser.getEmail() == null) {
			showOneLineMsgDialogFromRes(R.string.setting_msg_plzBindEmail);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(parnet);
			View view = parnet.getLayoutInflater().inflate(R.layout.dialog_modify_user_name, null, false);
			final EditText txt_name = (EditText) view.findViewById(R.id.edTxt_name);
			// The field starts with the current name so the user edits it rather than retyping it.
			txt_name.setText(oldUser.getName());
			
			builder.setView(view);
			builder.setTitle(item_un.getTitle());
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String name = txt_name.getText().toString();
					if (name != null && !name.equals("")) {
						if (pDialog != null && !pDialog.isShowing()) {
							pDialog.show();
						}
						OnTaskCallback<Integer> callback = new OnTaskCallback<Integer>() {
							@Override
							public void onTaskCallback(Integer result) {
								Log.d(tag, "update name result : " + result + ", name = " + name);
								// Only 1 counts as success; any other result leaves preferences,
								// oldUser and the row unchanged, but still dismisses the progress
								// dialog.
								switch (result) {
								case 1:
									SharedPreferences.Editor se = sp.edit();
									// Stored under "bg_uc" so that the next onAttach loads the new
									// name.
									se.putString("bg_uc", name);
									se.commit();
									oldUser.setName(name);
									item_un.setSummary(name);
									adapter.notifyDataSetChanged();
									break;
								default:
									break;
								}
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
							}
						};
						// The task receives oldUser as it was before the change, and the new name
						// goes in through execute.
						UpdateUserNameTask task = new UpdateUserNameTask(parnet, oldUser, callback);
						task.execute(name);
					} else {
						showOneLineMsgDialogFromRes(R.string.msg_plz_enter_name);
					}
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), null);
			builder.create().show();
		}
	}
	
	// 更新 信箱
	protected void changeEmailAndPW() {
		AlertDialog.Builder builder = new AlertDialog.Builder(parnet);
		// The same sign-in layout serves both cases; the bound-email case hides its password
		// parts.
		View view = parnet.getLayoutInflater().inflate(R.layout.dialog_sign_in, null, false);
		final EditText txt_mail = (EditText) view.findViewById(R.id.edTxt_mail);
		final EditText txt_password  = (EditText) view.findViewById(R.id.edTxt_password);
		final View txt_passCol = view.findViewById(R.id.txt_password);
		
		builder.setView(view);
		
		// No email bound: the dialog asks for email and password and signs in through SignInTask;
		// on success it stores both and reveals the password row.
		if (oldUser.getEmail() == null) {
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				private String tag = "SettingFragment_v4.OnNewEmail";
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String mail = txt_mail.getText().toString();
					final String pass = txt_password.getText().toString();
					Log.d(tag, "onNewMailClick : " + mail);
					if (mail != null && !mail.equals("") && pass != null && !pass.equals("")) {
						if (mail.matches("^[_A-Za-z0-9-]+([.][_A-Za-z0-9-]+)*@[A-Za-z0-9-]+([.][A-Za-z0-9-]+)*$")) {
							if (pDialog != null && !pDialog.isShowing()) {
								pDialog.show();
							}
							
							// 跟 server 要求 更改 email
							OnTaskCallback<Integer> callback = new OnTaskCallback<Integer>() {
								@Override
								public void onTaskCallback(Integer result) {
									Log.d(tag, "update mail : " + result);
									switch (result) {
									case 1:
										//成功，更新 自己
										updateLocalMAilandPass(mail, pass);
										item_ue.setSummary(mail);
										item_pass.setVisibale(true);
										adapter.notifyDataSetChanged();
										break;
									default:
										break;
									}
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								}
							};
							SignInTask task = new SignInTask(parnet, callback);
							// A new User carrying the current ID and name is sent, so oldUser
							// keeps no email until the server answers 1.
							task.execute(new User(oldUser.getID(), oldUser.getName(), mail, pass));
						} else {
							showOneLineMsgDialogFromRes(R.string.msg_formate_wrong);
						}
					} else {
						showOneLineMsgDialogFromRes(R.string.msg_plz_enter_email_and_pass);
					}
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), null);
			
		} else {
			// Email already bound: only the address is editable, and both the password field and
			// its label are hidden.
			txt_mail.setText(oldUser.getEmail());
			txt_password.setVisibility(View.GONE);
			txt_passCol.setVisibility(View.GONE);
			
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				private String tag = "SettingFragment_v4.OnNewEmail";
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String mail = txt_mail.getText().toString();
					Log.d(tag, "onUpdateMailClick : " + mail);
					if (mail != null && !mail.equals("")) {
						if (mail.matches("^[_A-Za-z0-9-]+([.][_A-Za-z0-9-]+)*@[A-Za-z0-9-]+([.][A-Za-z0-9-]+)*$")) {
							if (pDialog != null && !pDialog.isShowing()) {
								pDialog.show();
							}
							OnTaskCallback<Integer> callback = new OnTaskCallback<Integer>() {
								@Override
								public void onTaskCallback(Integer result) {
									Log.d(tag, "update mail : " + result);
									switch (result) {
									case 1:
										//成功，更新 自己
										updateLocalMAilandPass(mail, oldUser.getPassword());
										item_ue.setSummary(mail);
										adapter.notifyDataSetChanged();
										break;
									default:
										break;
									}
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								}
							};

							// The task gets oldUser, still holding the old email, plus the new
							// address through execute.
							UpdateUserEmailTask task = new UpdateUserEmailTask(parnet, oldUser, callback);
							task.execute(mail);
						} else {
							showOneLineMsgDialogFromRes(R.string.msg_formate_wrong);
						}
					} else {
						showOneLineMsgDialogFromRes(R.string.msg_plz_enter_email);
					}
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		}
		builder.create().show();
	}
	
	// 更新 系統的 信箱
	protected void updateLocalMAilandPass(final String mail, final String pass) {
		// commit writes synchronously before oldUser is updated, so the stored and in-memory
		// values match once this returns.
		SharedPreferences.Editor se = sp.edit();
		se.putString("bg_ue", mail);
		se.putString("bg_pw", pass);
		se.commit();
		oldUser.setEmail(mail);
		oldUser.setPassword(pass);
	}
	
	// 更新密碼
	protected void changePassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(parnet);
		View view = parnet.getLayoutInflater().inflate(R.layout.dialog_three_col_edittext2, null, false);
		
		// Three fields in order: current password, new password, confirmation.
		final EditText txt_val_cp = (EditText) view.findViewById(R.id.txt_value1);
		final EditText txt_val_np = (EditText) view.findViewById(R.id.txt_value2);
		final EditText txt_val_npc = (EditText) view.findViewById(R.id.txt_value3);
		
		TextView txt_col_cp = (TextView) view.findViewById(R.id.txt_col1);
		TextView txt_col_np = (TextView) view.findViewById(R.id.txt_col2);
		TextView txt_col_npc = (TextView) view.findViewById(R.id.txt_col3);
		
		txt_col_cp.setText(getResources().getString(R.string.setting_msg_currentPass));
		txt_col_np.setText(getResources().getString(R.string.setting_msg_newPass));
		txt_col_npc.setText(getResources().getString(R.string.setting_msg_newPassConfirm));
		
		txt_val_cp.setHint("");
		txt_val_np.setHint("");
		txt_val_npc.setHint("");
		
		builder.setView(view);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String currentPass = txt_val_cp.getText().toString();
				String newPass = txt_val_np.getText().toString();
				String newPassComfirm = txt_val_npc.getText().toString();
				// All three fields must be non-empty before any comparison is made.
				if (currentPass != null && !currentPass.equals("") && newPass != null&& !newPass.equals("") && !newPassComfirm.equals("") && newPassComfirm != null) {
					// The current password is compared locally against oldUser's copy; only when
					// it matches and the two new entries agree is the server contacted.
					if (currentPass.equals(oldUser.getPassword())) {
						if (newPass.equals(newPassComfirm)) {
							changePassConnect(newPass);
						} else {
							showOneLineMsgDialogFromRes(R.string.setting_msg_newPass_not_match);
						}
					} else {
						showOneLineMsgDialogFromRes(R.string.setting_msg_wrong_pass);
					}
				} else {
					showOneLineMsgDialogFromRes(R.string.setting_msg_plz_enter_all_col);
				}
			}
		});
		builder.create().show();
	}
	
	// 對 server 要求更新 密碼
	protected void changePassConnect(final String newPass) {
		// On 1 it saves the new password with the current email; the row needs no refresh because
		// its summary is fixed text.
		OnTaskCallback<Integer> callback = new OnTaskCallback<Integer>() {
			@Override
			public void onTaskCallback(Integer result) {
				Log.d(tag, "on update pass : " + result);
				switch (result) {
				case 1:
					updateLocalMAilandPass(oldUser.getEmail(), newPass);
					break;
				default:
					break;
				}
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		};
		
		UpdateUserPassTask task = new UpdateUserPassTask(parnet, oldUser, callback);
		// The progress dialog is shown after the task is built and before it runs, and the
		// callback dismisses it.
		if (pDialog != null && !pDialog.isShowing()) {
			pDialog.show();
		}
		task.execute(newPass);
	}
	
	// 更新 序號
	protected void changeKey() {
		// Builds the key dialog: a list of known keys and a field for adding a new one.
		final AlertDialog.Builder builder = new AlertDialog.Builder(parnet);
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_key, null, false);
		
		final ListView keyList = (ListView) view.findViewById(R.id.listView_keys);
		final EditText txt_key = (EditText) view.findViewById(R.id.edTxt_newKey);

		// The adapter wraps the keys list as it is when the dialog opens; a later reassignment of
		// keys needs a fresh changeKey call to show.
		final ArrayAdapter<Key> adapter_keys = new KeysListAdapter(keys);
		keyList.setAdapter(adapter_keys);
		
		keyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Key key = adapter_keys.getItem(position);
				// A key with a tag shows its key string under the tag as title. A key with a null
				// or empty tag opens a dialog for naming it instead.
				if (key.getKeyTag() != null && !key.getKeyTag().equals("")) {
					AlertDialog.Builder builder_showKey = new AlertDialog.Builder(parnet);
					builder_showKey.setMessage(key.getKeyString());
					builder_showKey.setTitle(key.getKeyTag());
					builder_showKey.create().show();
				} else {
					final AlertDialog.Builder builder_nameKey = new AlertDialog.Builder(parnet);
					final View view_nameKey = inflater.inflate(R.layout.dialog_addkey, null, false);
					final EditText txt_nameKey = (EditText) view_nameKey.findViewById(R.id.edTxt);
					final TextView txt_keyCheck = (TextView) view_nameKey.findViewById(R.id.txt_key);
					txt_keyCheck.setText(key.getKeyString());
					builder_nameKey.setView(view_nameKey);
					builder_nameKey.setTitle(R.string.setting_msg_addKeyTagTitle);
					builder_nameKey.setPositiveButton(getResources().getString(R.string.setting_msg_addKeyMemo), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String tag = txt_nameKey.getText().toString();
							// The tag is saved only in the local database, then
							// HomeActivity.updateUserKeys refreshes before the dialog is rebuilt.
							// An empty entry is stored as is, so that key still counts as
							// untagged.
							key.setKeyTag(tag);
							KeyDAO dao = new KeyDAO(parnet);
							dao.update(key);
							dao.close();
							((HomeActivity) getActivity()).updateUserKeys(new OnTaskCallback<Void>() {
								@Override
								public void onTaskCallback(Void result) {
									adapter_keys.notifyDataSetChanged();
									// The key dialog is still open under this one: it gives way to
									// the new one.
									keyDialog.dismiss();
									changeKey();
								}
							});
						}
					});
					builder_nameKey.create().show();
				}
			}
		});
		
		builder.setView(view);
		builder.setPositiveButton(getResources().getString(R.string.setting_msg_addKey), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty entry shows a prompt; otherwise a second dialog asks for a tag before
				// anything is sent.
				final String keyInput = txt_key.getText().toString();
				if (keyInput != null && !keyInput.equals("")) {
					final AlertDialog.Builder builder_nameKey = new AlertDialog.Builder(parnet);
					final View view_nameKey = inflater.inflate(R.layout.dialog_addkey, null, false);
					final EditText txt_nameKey = (EditText) view_nameKey.findViewById(R.id.edTxt);
					final TextView txt_keyCheck = (TextView) view_nameKey.findViewById(R.id.txt_key);
					txt_keyCheck.setText(keyInput);
					builder_nameKey.setView(view_nameKey);
					builder_nameKey.setTitle(getResources().getString(R.string.setting_msg_addKeyTagTitle));
					builder_nameKey.setPositiveButton(getResources().getString(R.string.setting_msg_addKeyMemo), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String tagInput = txt_nameKey.getText().toString();
							
							OnTaskCallback<Integer> callback = new OnTaskCallback<Integer>() {
								@Override
								public void onTaskCallback(Integer result) {
									// 1 saves the key locally with its tag; -5 asks for a bound
									// email; -2 reports a key error. Any other result shows
									// nothing but still dismisses progress.
									switch (result) {
									case 1:
										Key key = new Key(keyInput, tagInput);
										
										KeyDAO dao = new KeyDAO(parnet);
										// Insert when the key string is new, update otherwise, so
										// adding a known key again replaces its tag.
										if (dao.select(key.getKeyString()) == null) {
											dao.insert(key);
										} else {
											dao.update(key);
										}
										dao.close();
										
										((HomeActivity) getActivity()).updateUserKeys(new OnTaskCallback<Void>() {
											@Override
											public void onTaskCallback(Void result) {
												// keys is reloaded before changeKey so the rebuilt
												// dialog lists the new key.
												keys = BeerGameApplication.getKeys();
												adapter_keys.notifyDataSetChanged();
												changeKey();
											}
										});
										break;
									
									case -5:
										showOneLineMsgDialogFromRes(R.string.setting_msg_plzBindEmail);
										break;
									
									case -2:
										showOneLineMsgDialogFromRes(R.string.setting_msg_keyError);
										break;
									}
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								}
							};
							
							// Only the key string goes to the server; the tag stays in the local
							// database.
							AddNewKeyTask task = new AddNewKeyTask(parnet, callback);
							if (pDialog != null && !pDialog.isShowing()) {
								pDialog.show();
							}
							task.execute(keyInput);
						}
					});
					builder_nameKey.create().show();
				} else {
					showOneLineMsgDialogFromRes(R.string.setting_msg_plz_enter_all_col);
				}
			}
		});
		keyDialog = builder.create();
		keyDialog.show();
	}
	
	/**
	 * Shares the fragment's items list and inflates a fresh view for every row without reusing
	 * convertView. Null or hidden rows get an empty gone View, so positions stay aligned with
	 * items.
	 */
	private class SettingListAdapter extends BaseAdapter {
		
		private ArrayList<Setting> items;

		public SettingListAdapter(ArrayList<Setting> items) {
			super();
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Setting getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since rows have no other identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view;
			int layout_item = R.layout.list_setting_item;
			int layout_section = R.layout.list_setting_section;
			
			Setting settingItem = getItem(position);
			
			if (settingItem != null && settingItem.isVisibale()) {
				if (settingItem.isSection()) {
					// The section layout shows only a title; the item layout adds the summary
					// below it.
					view = inflater.inflate(layout_section, parent, false);
				} else {
					view = inflater.inflate(layout_item, parent, false);
					TextView txt_sum = (TextView) view.findViewById(R.id.txt_sum);
					txt_sum.setText(settingItem.getSummary());
				}
				TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
				txt_title.setText(settingItem.getTitle());
			} else {
				view = new View(parnet);
				view.setVisibility(View.GONE);
			}
			return view;
		}
	}
	
	
	/**
	 * Shows each key's tag, or its raw string when the tag is null or empty, and marks it valid or
	 * expired against the current time.
	 */
	private class KeysListAdapter extends ArrayAdapter<Key> {

		public KeysListAdapter(ArrayList<Key> objects) {
			super(parnet, R.layout.list_key, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			Key key = getItem(position);
			
			View view = getActivity().getLayoutInflater().inflate(R.layout.list_key, parentView, false);
			TextView txt_key = (TextView) view.findViewById(R.id.txt_key);
			ImageView img_check = (ImageView) view.findViewById(R.id.img_keyValidness);
			if (key != null) {
				Date currentDate = new Date(System.currentTimeMillis());
				Date eDate = getItem(position).getExpire_date();
				// after is strict, so a key expiring at this exact millisecond already counts as
				// expired and is shown in red with the wrong icon.
				if (eDate.after(currentDate)) {
					// 未過 
					img_check.setImageResource(R.drawable.ic_check);
					txt_key.setTextColor(getResources().getColor(R.color.black));
				} else {
					// 已過
					img_check.setImageResource(R.drawable.ic_wrong);
					txt_key.setTextColor(getResources().getColor(R.color.red));
				}
				
				if (key.getKeyTag() != null && !key.getKeyTag().equals("")) {
					txt_key.setText(key.getKeyTag());
				} else {
					txt_key.setText(key.getKeyString());
				}
			} else {
				// A null entry still returns a view, hidden, so the list positions stay intact.
				view.setVisibility(View.GONE);
			}
			return view;
		}
	} 
	
	/**
	 * Message-only dialog with no buttons; it closes by the usual cancel gestures.
	 */
	private void showOneLineMsgDialog(String msg){
		new AlertDialog.Builder(parnet).setMessage(msg).show();
	}
	
	/**
	 * Resolves the string resource, then shows it through showOneLineMsgDialog.
	 */
	private void showOneLineMsgDialogFromRes(int resId){
		String msg = getResources().getString(resId);
		showOneLineMsgDialog(msg);
	}
	
}
