/*
 * Second step of group creation: the user picks at least two contacts to invite, then the room is
 * created and an optional group picture uploaded. allContacts is loaded from the database; the
 * search box filters it into contactMaps and filteredContacts for the suggestion list, while
 * updateAll opens a multi-selection screen whose chosen indices return through onActivityResult
 * into invitedContacts. The create action checks the two-contact minimum and runs CreateRoomTask.
 * The static helpers inviteSelectedContacts and uploadGroupPicture act on an activity instance,
 * and the picture upload reports back through feedBackNetworkMethod with type 1, which finishes
 * the activity.
 */
package com.garrevex.whichapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.request.UploadGroupPictureTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.SpecialMessages;
import com.garrevex.whichapp.util.DialogBuilders;

import it.whichapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class CreateGroupStepTwoActivity extends WhichAppActivity implements NetworkFeedbackListener {

    /**
     * Contacts chosen for the group; shown by addedAdapter and left out of both the search results
     * and the selection list.
     */
    ArrayList<Contact> invitedContacts;
    String logTag = "CreateGroupActivityStepTwoNewVersion";
    MultiUserChat mucChat = null;
    ListView contactListView;
    Context context;
    /**
     * Contacts matched by the last non-empty search, filled in the same order as the rows
     * filterContacts adds to contactMaps.
     */
    List<Contact> filteredContacts;
    private int pendingCount;
    String groupJid;
    User currentUser;
    List<Contact> allContacts;
    private ContactListAdapter customArrayAdapter;
    /**
     * Row data for customArrayAdapter, one map per contact holding its display name under nameKey.
     */
    private List<HashMap<String, String>> contactMaps;
    private EditText searchEditText;
    SelectedContactAdapter addedAdapter;
    private String nameKey;
    ProgressDialog progressDialog;

    public CreateGroupStepTwoActivity() {
        pendingCount = 0;
        allContacts = new ArrayList<Contact>();
        nameKey = "name";
        invitedContacts = new ArrayList<Contact>();
        mucChat = null;
        filteredContacts = new ArrayList<Contact>();
    }

    /**
     * Requires at least two invited contacts, otherwise shows a validation dialog. Each contact is
     * invited to mucChat and granted membership; the first XMPP error, disconnection or missing
     * response stops the loop, so contacts already handled stay invited, later ones are skipped,
     * and a connection error dialog is shown.
     */
    static void inviteSelectedContacts(CreateGroupStepTwoActivity activity) {
        AppLogger.logD(activity.logTag, "invite contacts ", CreateGroupStepTwoActivity.class);
        AppLogger.logD(activity.logTag, "toInvateArrayList " + activity.invitedContacts, CreateGroupStepTwoActivity.class);
        if (activity.invitedContacts.size() < 2) {
            AppLogger.logD(activity.logTag, "<2", CreateGroupStepTwoActivity.class);
            DialogBuilders.getSimpleDialog(activity,
                    activity.getResources().getString(R.string.group_contats_validation), null, -1).show();
        } else {
            try {
                AppLogger.logD(activity.logTag, ">2", CreateGroupStepTwoActivity.class);
                for (Contact contact : activity.invitedContacts) {
                    MultiUserChat muc = activity.mucChat;
                    String jid = contact.getJid();
                    muc.invite(jid, "Join this room");
                    muc.grantMembership(jid);
                }
            } catch (XMPPException.XMPPErrorException e) {
                AppLogger.logE(activity.logTag, "inviteSelectedContacts", e, CreateGroupStepTwoActivity.class);
                DialogBuilders.getSimpleDialog(activity,
                        activity.getResources().getString(R.string.connection_errore_message), null, -1)
                        .show();
            } catch (SmackException.NotConnectedException e) {
                AppLogger.logE(activity.logTag, "inviteSelectedContacts", e, CreateGroupStepTwoActivity.class);
                DialogBuilders.getSimpleDialog(activity,
                        activity.getResources().getString(R.string.connection_errore_message), null, -1)
                        .show();
            } catch (SmackException.NoResponseException e) {
                AppLogger.logE(activity.logTag, "inviteSelectedContacts", e, CreateGroupStepTwoActivity.class);
                DialogBuilders.getSimpleDialog(activity,
                        activity.getResources().getString(R.string.connection_errore_message), null, -1)
                        .show();
            }
        }
    }

    /**
     * Rebuilds the search rows: with a non-empty query, each non-invited contact whose
     * name-and-nickname contains the query, ignoring case, becomes a row, so "an" matches "Anna".
     * An empty query leaves the rows cleared and hides the list. Invited contacts are also removed
     * from allContacts itself here.
     */
    final void filterContacts(String s) {
        contactMaps.clear();
        if (!s.isEmpty()) {
            allContacts.removeAll(invitedContacts);
            filteredContacts.clear();
            for (Contact contact : allContacts) {
                HashMap<String, String> map = new HashMap<String, String>();
                String nameAndNick = AppUtils.getNameAndNickName(contact);
                if (nameAndNick.toLowerCase().contains(s.toLowerCase()) && !invitedContacts.contains(contact)) {
                    // The shown name has its locale part removed, while matching used the full
                    // string.
                    map.put(nameKey, AppUtils.removeLocale(nameAndNick));
                    String jid = contact.getJid();
                    contactMaps.add(map);
                    Log.i("whichapp", jid.hashCode() + ", user: " + jid + ", name: " + nameAndNick);
                    filteredContacts.add(contact);
                }
            }
            contactListView.setVisibility(View.VISIBLE);
            customArrayAdapter.notifyDataSetChanged();
        } else {
            customArrayAdapter.notifyDataSetChanged();
            contactListView.setVisibility(View.INVISIBLE);
        }
    }

    // Uploads the picture chosen in the first step, or finishes when there is none.
    static void uploadGroupPicture(CreateGroupStepTwoActivity activity) {
        // The picture is read from ChatState and cleared there at once, so a later activity does
        // not pick it up again; without a picture the activity just finishes.
        String roomJid = activity.getIntent().getStringExtra("roomJid");
        Bitmap picture = ChatState.getInstance().picture;
        ChatState.getInstance().picture = null;
        if (picture != null) {
            // Request type 1 matches the case handled in feedBackNetworkMethod.
            new UploadGroupPictureTask(activity, 1,
                    activity.getResources().getString(R.string.upload_picture)).execute(roomJid, picture);
        } else {
            activity.finish();
        }
    }

    @Override
    public void feedBackNetworkMethod(int type, int status, Object... args) {
        switch (type) {
            case 1:
                // The group-picture message is sent only when both the current user and the group
                // JID are known; the activity finishes either way.
                if (currentUser != null && groupJid != null) {
                    SpecialMessages.sendGroupPictureSpeciallMessage(currentUser.getJid(), groupJid, this);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the selection screen started by updateAll. Each returned index points
        // into allContacts, which updateAll sorted and stripped of invited contacts before
        // building the list, and contacts already invited are skipped.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            ArrayList<Integer> selectedItems = extras.getIntegerArrayList("selectedItems");
            Log.i("whichapp", selectedItems.toString());
            for (Integer i : selectedItems) {
                Contact contact = allContacts.get(i);
                if (!invitedContacts.contains(contact)) {
                    invitedContacts.add(contact);
                    addedAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            // Contacts are loaded before the views are built, because onResume filters them right
            // after creation.
            allContacts = DatabaseManager.getInstance().getAllContacts();
            setContentView(R.layout.create_group_two);
            context = this;
            searchEditText = (EditText) findViewById(R.id.textViewSearch);
            searchEditText.addTextChangedListener(new GroupSearchTextWatcher(this));
            contactMaps = new ArrayList<HashMap<String, String>>();
            String[] keys = {nameKey};
            int[] ids = {R.id.textViewRoadsterName};
            // The adapter reads contactMaps directly, so filterContacts only has to refill that
            // list and notify.
            customArrayAdapter = new ContactListAdapter(this, this, contactMaps, R.layout.group_contact_item, keys, ids);
            contactListView = (ListView) findViewById(R.id.list_toadd_roadster);
            contactListView.setAdapter(customArrayAdapter);

            addedAdapter = new SelectedContactAdapter(this, this, R.layout.group_contact_item_less);
            ((ListView) findViewById(R.id.list_added)).setAdapter(addedAdapter);

            progressDialog = new ProgressDialog(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_chat_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.create:
                // Same two-contact minimum as inviteSelectedContacts, checked before the room is
                // created.
                if (invitedContacts.size() < 2) {
                    AppLogger.logD(logTag, "<2", CreateGroupStepTwoActivity.class);
                    DialogBuilders.getSimpleDialog(this, getResources().getString(R.string.group_contats_validation),
                            null, -1).show();
                } else {
                    new CreateRoomTask(this).execute();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the current search text so the suggestions leave out contacts invited since
        // the last filter.
        filterContacts(searchEditText.getText().toString());
    }

    /**
     * Sorts the non-invited contacts with ContactNickComparator and passes them through ChatState
     * to the multi-selection screen; the returned indices are only valid while allContacts keeps
     * this order.
     */
    public void updateAll(View view) {
        contactMaps.clear();
        allContacts.removeAll(invitedContacts);
        Collections.sort(allContacts, new ContactNickComparator(this));
        ArrayList<Contact> list = new ArrayList<Contact>();
        for (Contact contact : allContacts) {
            HashMap<String, String> map = new HashMap<String, String>();
            String nameAndNick = AppUtils.getNameAndNickName(contact);
            map.put(nameKey, nameAndNick);
            list.add(contact);
            contactMaps.add(map);
        }
        Intent intent = new Intent(this, ListViewMultipleSelectionActivity.class);
        ChatState.getInstance().setGroupContactsToChoose(list);
        startActivityForResult(intent, 0);
    }


}
