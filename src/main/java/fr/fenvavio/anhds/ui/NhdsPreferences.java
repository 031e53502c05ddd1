/*
 * Preference screen that manages the servers stored through ServerDao and DefaultServerStore, the
 * choice of default server, and the push registration switch. Server edits come back from dialog
 * listeners into addServer, editServer and removeServer. Each of these writes through its own
 * short-lived ServerDao, shows a result toast and rebuilds the server list with reloadServers.
 * Summaries follow shared preference changes while the activity is resumed, and onPause sends a
 * push register or unregister request when the pushActivated flag has changed.
 */
package fr.fenvavio.anhds.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.g.DefaultServerStore;
import fr.fenvavio.anhds.g.Server;
import fr.fenvavio.anhds.g.ServerDao;

import java.util.ArrayList;

/**
 * Preferences activity of the NHDS Client. Provides access to the preferences screen. 
 */
public class NhdsPreferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Looked up once in onCreate; defaultServerPref is bound to the key setDefaultServer and opens
	 * the selection dialog.
	 */
	private Preference timeoutPref;
	private Preference deviceNamePref;
	private Preference defaultServerPref;

	private boolean pushEnabled = false;

	/**
	 * Required to access the server database
	 */
	private ServerDao serverDatabase = null;

	/**
	 * Reloads the server preferences category.
	 */
	final void reloadServers() {
		// Clears all servers first
		PreferenceScreen serverEditor = (PreferenceScreen) findPreference("editServers");
		// Removing every child first keeps the list from duplicating entries when this runs after
		// each add, edit or remove.
		serverEditor.removeAll();
		// For each server we create a preference control.
		ArrayList<Server> servers = DefaultServerStore.getAllServers(this);
		// Each entry shows the server name with address:port as its summary, so port 443 gives a
		// summary ending in :443, and clicking the entry opens the edit flow for that server.
		for (Server curServer : servers) {
			Preference newServerPref = new Preference(this);
			newServerPref.setTitle(curServer.getName());
			newServerPref
					.setSummary(curServer.getAddress() + ":" + curServer.getPort());
			newServerPref
					.setOnPreferenceClickListener(new EditServerClickListener(
							this, curServer));
			serverEditor.addPreference(newServerPref);
		}
	}

	/**
	 * Updates the summary of Preference items
	 *
	 * @param sharedPreferences Store containing preferences
	 * @param key Key matching the preference to update
	 */
	private void updateSummary(SharedPreferences sharedPreferences, String key) {
		// Only devicename and defaultServer are handled; any other key, including timeout, leaves
		// the summaries as they are.
		if (key.equals("devicename")) {
			String deviceNameValue = sharedPreferences.getString(key,
					this.getString(R.string.device_name_pref_summary));
			// An empty stored name falls back to the default summary text, the same text used when
			// the key is absent.
			if ((deviceNameValue == null) || (deviceNameValue.isEmpty())) {
				deviceNamePref
						.setSummary(this.getString(R.string.device_name_pref_summary));
			} else {
				deviceNamePref.setSummary(deviceNameValue);
			}
		} else if (key.equals("defaultServer")) {
			// The default server is read from DefaultServerStore rather than from
			// sharedPreferences; the summary shows its label, or the selection prompt when none is
			// set.
			Server defaultServer = DefaultServerStore
					.getDefaultServer(this);
			if (defaultServer != null) {
				defaultServerPref.setSummary(defaultServer.getLabel());
			} else {
				defaultServerPref
						.setSummary(this.getString(R.string.default_server_selection_pref_summary));
			}
		}
	}

	/**
	 * deleteById returns a count, and any value above 0 is treated as success; the list is rebuilt
	 * whether or not the delete worked.
	 */
	public final void removeServer(long serverId) {
		ServerDao db = new ServerDao(this);

		db.open();
		int affected = db.deleteById(serverId);
		db.close();

		Toast toast;
		if (affected > 0)
			toast = Toast.makeText(
					this,
					getResources().getString(
							R.string.server_removed_with_success),
					Toast.LENGTH_SHORT);
		else
			toast = Toast
					.makeText(this, getResources().getString(
							R.string.error_removing_server),
							Toast.LENGTH_SHORT);
		toast.show();

		reloadServers();
	}

	/**
	 * Follows the same pattern as removeServer: an updateById count above 0 means success, and the
	 * list is rebuilt either way.
	 */
	public final void editServer(long serverId, Server newServer) {
		ServerDao db = new ServerDao(this);

		db.open();
		int affected = db.updateById(serverId, newServer);
		db.close();

		Toast toast;
		if (affected > 0)
			toast = Toast.makeText(
					this,
					getResources().getString(
							R.string.server_edited_with_success),
					Toast.LENGTH_SHORT);
		else
			toast = Toast
					.makeText(this, getResources().getString(
							R.string.error_editing_server),
							Toast.LENGTH_SHORT);
		toast.show();

		reloadServers();
	}

	/**
	 * An insert id of 1 or more is taken as success. When no default server exists yet, the new
	 * one becomes the default, so adding the first server to an empty store also selects it.
	 */
	public final void addServer(Server newServer) {
		ServerDao db = new ServerDao(this);

		db.open();
		long serverId = db.insert(newServer);
		db.close();

		if (serverId >= 1) {
			if (DefaultServerStore.getDefaultServer(this) == null) {
				DefaultServerStore.setDefaultServerId(this, serverId);
				Toast toast = android.widget.Toast
						.makeText(
								this,
								getResources()
										.getString(
												R.string.server_added_with_success_and_set_as_default),
								android.widget.Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Toast toast = android.widget.Toast.makeText(
						this,
						getResources().getString(
								R.string.server_added_with_success),
						android.widget.Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			Toast toast = android.widget.Toast
					.makeText(this, getResources().getString(
							R.string.error_adding_server),
							android.widget.Toast.LENGTH_SHORT);
			toast.show();
		}

		reloadServers();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Locks the screen to landscape before the preference XML is loaded.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		addPreferencesFromResource(R.xml.preferences);

		// This connection is opened here and in onResume and closed in onPause; the add, edit and
		// remove methods open their own instead.
		serverDatabase = new ServerDao(this);
		serverDatabase.open();

		timeoutPref = getPreferenceScreen().findPreference("timeout");
		deviceNamePref = getPreferenceScreen().findPreference("devicename");
		defaultServerPref = getPreferenceScreen().findPreference("setDefaultServer");

		Preference addServer = findPreference("addServer");
		addServer.setOnPreferenceClickListener(new AddServerDialogOpener(this));
		defaultServerPref.setOnPreferenceClickListener(new DefaultServerDialogOpener(this));

		// reloadServers sits inside the try, so the server list is only filled when both package
		// lookups succeed; a failure is only logged.
		try {
			String versionValue = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
			findPreference("version").setSummary(versionValue);
			int versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			findPreference("versionCode")
					.setSummary(Integer.toString(versionCode));
			reloadServers();
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Global", e.getMessage());
		}

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Snapshot taken at creation and renewed by each request sent; onPause compares it with the
		// current value to decide whether to register or unregister push. Defaults to true.
		pushEnabled = sharedPreferences.getBoolean("pushActivated", true);
		// Fills the initial summaries, since the change listener only fires for later edits.
		updateSummary(sharedPreferences, "devicename");
		updateSummary(sharedPreferences, "defaultServer");
		updateSummary(sharedPreferences, "timeout");
	}

	@Override
	protected Dialog onCreateDialog(int dialogId, Bundle args) {
		AlertDialog.Builder builder;

		Resources resources = getResources();

		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ndsw_icon);

		EditText serverName = null;
		EditText serverIP = null;
		EditText serverPort = null;
		EditText serverUsername = null;
		EditText serverPassword = null;

		// Dialogs 1 (add) and 2 (edit) share the server settings layout; for any other id the
		// EditText references stay null and are not touched.
		switch (dialogId) {
		case 1:
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.serversettings,
					null);
			builder.setView(view);
			serverName = (EditText) view.findViewById(R.id.serverName);
			// Focus starts on the name field, and the next-focus chain runs name, IP, port,
			// username, password.
			serverName.requestFocus();
			serverName.setNextFocusDownId(R.id.serverIP);
			serverIP = (EditText) view.findViewById(R.id.serverIP);
			serverIP.setNextFocusDownId(R.id.serverPort);
			serverPort = (EditText) view.findViewById(R.id.serverPort);
			serverPort.setNextFocusDownId(R.id.serverUsername);
			serverUsername = (EditText) view
					.findViewById(R.id.serverUsername);
			serverUsername.setNextFocusDownId(R.id.serverPassword);
			serverPassword = (EditText) view
					.findViewById(R.id.serverPassword);
			break;
		}

		switch (dialogId) {

		case 1: // Adding a server
			// A new server starts with port 443 prefilled.
			serverPort.setText("443");
			builder.setTitle(resources.getString(R.string.add_new_server_title));

			builder.setPositiveButton(
					resources.getString(R.string.add),
					new AddServerListener(this, serverName, serverIP, serverPort,
							serverUsername, serverPassword)).setNegativeButton(
					resources.getString(R.string.cancel),
					new CancelDialogListener(this));
			break;
		case 2: // Editing a server
			// Edit mode needs args holding id, name, ip, port, username and password; the int port
			// is turned into text for its field.
			long serverId = args.getLong("id");
			String name = args.getString("name");
			String IP = args.getString("ip");
			int port = args.getInt("port");
			String username = args.getString("username");
			String password = args.getString("password");

			serverName.setText(name);
			serverIP.setText(IP);
			serverPort.setText(((Integer) port).toString());
			serverUsername.setText(username);
			serverPassword.setText(password);

			builder.setTitle(resources.getString(R.string.edit_server));
			// The negative button removes the server with this id rather than cancelling; backing
			// out is handled by the cancel listener.
			builder.setPositiveButton(
					resources.getString(R.string.edit),
					new EditServerListener(this, serverName, serverIP, serverPort,
							serverUsername, serverPassword, serverId))
					.setNegativeButton(
							resources.getString(R.string.remove),
							new PreferencesDialogClickListener(this, serverId))
					.setOnCancelListener(new PreferencesCancelListener(this));

			break;
		case 3: // Choosing the default server
			builder.setTitle(resources.getString(R.string.server_selection));
			ArrayList<Server> servers = DefaultServerStore.getAllServers(this);
			// With no servers, only a toast is shown, and the returned dialog has a title but no
			// items.
			if (servers.size() <= 0) {
				Toast toast = android.widget.Toast.makeText(
						getApplicationContext(),
						resources.getString(R.string.no_server_added_message),
						android.widget.Toast.LENGTH_LONG);
				toast.show();
			} else {
				String[] items = new String[servers.size()];
				// Stays -1 when no server matches the default id, which leaves no item
				// preselected. For example, servers with ids 4 and 7, in that order, and a default
				// of 7 give selected 1.
				int selected = -1;
				long defaultServerId = DefaultServerStore
						.getDefaultServerId(this);
				for (int cpt = 0; cpt < servers.size(); cpt++) {
					items[cpt] = servers.get(cpt).getName();
					if (servers.get(cpt).getServerId() == defaultServerId)
						selected = cpt;
				}
				builder.setSingleChoiceItems(items, selected,
						new DefaultServerSelectListener(this, servers));
			}
			break;
		}
		return builder.create();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops summary updates while the activity is paused; onResume registers the listener
		// again.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Read with the same default of true as in onCreate, so an unset flag never counts as a
		// change.
		boolean push = sp.getBoolean("pushActivated", true);
		// Push registration is only touched when "pushActivated" changed since onCreate or the last
		// request.
		if (pushEnabled != push) {
			if (push) {
				Intent intent = new Intent(
						"com.google.android.c2dm.intent.REGISTER");
				intent.setPackage("com.google.android.gsf");
				// The PendingIntent identifies this app to the push service; FLAG_IMMUTABLE
				// prevents the receiver from altering it.
				intent.putExtra("app", PendingIntent.getBroadcast(this, 0,
						new Intent(), PendingIntent.FLAG_IMMUTABLE));
				intent.putExtra("sender", "push-sender@mail.example");
				startService(intent);
			} else {
				Intent intent = new Intent(
						"com.google.android.c2dm.intent.UNREGISTER");
				intent.setPackage("com.google.android.gsf");
				intent.putExtra("app", PendingIntent.getBroadcast(this, 0,
						new Intent(), PendingIntent.FLAG_IMMUTABLE));
				startService(intent);
			}
			// Updating the snapshot stops a later pause from sending the same request again.
			pushEnabled = push;
		}

		// Closed after the push handling; onResume reopens it.
		serverDatabase.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		serverDatabase.open();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Every changed key goes through updateSummary, which ignores keys it does not handle.
		updateSummary(sharedPreferences, key);
	}
}
