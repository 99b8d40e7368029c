/*
 * Shows the user's chat contacts, fetched from a server by a DoWork task that takes this fragment
 * as its AsyncTaskListener. Every trigger (view creation, radio switch, either refresh button)
 * first checks the network. Without a network it hides the list, shows the network panel and
 * raises an alert. doInBackground records the outcome in mException and in the static
 * DataConstant.isServerResponse and MSG_SERVER fields. onPostExecute reads them to show the list,
 * a server message, or the try-again panel. Tapping a row opens a ConversationActivity and
 * refreshes the unread badge held by MainActivity.
 */
package com.torletec.zing.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.applozic.mobicomkit.uiwidgets.conversation.fragment.MobiComConversationFragment;
import com.torletec.zing.R;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.adapter.ChatAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.ChatBean;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each fetch clears arrayListChat in onPreExecute, loads arrayListLoaded in doInBackground and
 * puts that into arrayListChat in onPostExecute. list_type picks the list: "1" for matches, "2"
 * for all.
 */
public class FragmentChat extends Fragment implements View.OnClickListener, AsyncTaskListener, RadioGroup.OnCheckedChangeListener {
	private int callingFrom;

	/**
	 * The type goes into the fragment arguments under the key "type", so the framework keeps it if
	 * it recreates the fragment.
	 */
	public static FragmentChat newInstance(int type) {
		FragmentChat fragment = new FragmentChat();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	View v, layout_AlertTryagain, layout_Network;
	ImageButton btn_refresh, btn_refresh_network;
	Context context;
	private JSONParser mJsonParser = null;
	private Exception mException = null;
	private ListView listViewChat;
	private RadioGroup radioGroupChat;
	ArrayList<ChatBean> arrayListChat = new ArrayList<ChatBean>();
	ArrayList<ChatBean> arrayListLoaded;
	ChatAdapter adapter;
	/**
	 * list_token is a single space and is sent as is with every request; list_type must be set
	 * before a fetch starts, because doInBackground reads it.
	 */
	private String list_token = " ", list_type = "";
	private boolean isFreshTimeCall = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_chat, null);
		isFreshTimeCall = true;
		// Kept so doInBackground can build MessageDatabaseService without calling getActivity.
		context = getActivity();
		init(v);
		return v;
	}

	/**
	 * The adapter wraps arrayListChat itself, so every change to that list must be followed by
	 * notifyDataSetChanged. The static MainActivity title and button views must already exist when
	 * this runs.
	 */
	private void init(View v) {
		listViewChat = (ListView) v.findViewById(R.id.listViewChat);
		radioGroupChat = (RadioGroup) v.findViewById(R.id.radioGroupChat);
		MainActivity.textActionbarTitle.setText(R.string.chat);
		MainActivity.btnDrawer.setVisibility(View.INVISIBLE);
		MainActivity.btnRight.setVisibility(View.INVISIBLE);
		layout_AlertTryagain = v.findViewById(R.id.layout_AlertTryagain);
		btn_refresh = (ImageButton) layout_AlertTryagain.findViewById(R.id.btn_refresh);
		layout_Network = v.findViewById(R.id.layout_Network);
		btn_refresh_network = (ImageButton) layout_Network.findViewById(R.id.btn_refresh_network);
		adapter = new ChatAdapter(getActivity(), arrayListChat);
		listViewChat.setAdapter(adapter);
		radioGroupChat.setOnCheckedChangeListener(this);
		btn_refresh.setOnClickListener(this);
		btn_refresh_network.setOnClickListener(this);
        listViewChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The conversation screen gets the mutual flag and current user through static
                // fields of MobiComConversationFragment, not the intent: "1" for a mutual contact,
                // "2" otherwise.
                MobiComConversationFragment.isMutual = "";
                MobiComConversationFragment.currentUSer = "";

                Intent intentChat = new Intent(getActivity(), ConversationActivity.class);

                if (arrayListChat.get(position).isMutual()) {
                    MobiComConversationFragment.isMutual = "1";
                } else {
                    MobiComConversationFragment.isMutual = "2";
                }

                MobiComConversationFragment.currentUSer = AppPreferences.getInstance().getUserId();
                // Zeroing the count locally clears that row's badge at once without refetching the
                // list.
                arrayListChat.get(position).setUnReadMsgCount(0);
                adapter.notifyDataSetChanged();
                // The full name is passed as userId because unread counts are also looked up by
                // user_fullname in doInBackground; both must use the same key.
                intentChat.putExtra("userId", arrayListChat.get(position).getUserFullName());
                intentChat.putExtra("displayName", arrayListChat.get(position).getUserFullName());
                startActivity(intentChat);

                // The total comes from the local message database; badge 1 shows it, and at zero
                // the badge is hidden rather than showing 0.
                if (new MessageDatabaseService(getActivity()).getTotalUnreadCount() > 0) {
                    MainActivity.txt_NotificationBadge[1].setVisibility(View.VISIBLE);
                    MainActivity.txt_NotificationBadge[1].setText(new MessageDatabaseService(getActivity()).getTotalUnreadCount() + "");
                } else {
                    MainActivity.txt_NotificationBadge[1].setVisibility(View.GONE);
                }

            }
        });
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The first load always asks for matches ("1").
		list_type = "1";
		if (AppUtility.isNetworkAvailable(getActivity())) {
			new DoWork(FragmentChat.this, "", "", true, getActivity()).execute();
		} else {
			// The try-again panel is hidden too, so only the network panel, whose button retries,
			// is visible.
			listViewChat.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.GONE);
            layout_Network.setVisibility(View.VISIBLE);
			AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each option sets list_type before starting the fetch, so that request sends the chosen
		// list type.
		switch (checkedId) {
		case R.id.radioMatches:
			list_type = "1";
			if (AppUtility.isNetworkAvailable(getActivity())) {
				new DoWork(FragmentChat.this, "", "", true, getActivity()).execute();
			} else {
				listViewChat.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
			}

			break;

		case R.id.radioAll:
			list_type = "2";
			if (AppUtility.isNetworkAvailable(getActivity())) {
				new DoWork(FragmentChat.this, "", "", true, getActivity()).execute();
			} else {
				listViewChat.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
			}

			break;

		}

	}

	@Override
	public void onClick(View v) {
		// Both buttons repeat the fetch with whatever list_type was last chosen.
		switch (v.getId()) {
		case R.id.btn_refresh:
			if (AppUtility.isNetworkAvailable(getActivity())) {
				new DoWork(FragmentChat.this, "", "", true, getActivity()).execute();
			} else {
				listViewChat.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
			}
			break;

		case R.id.btn_refresh_network:
			if (AppUtility.isNetworkAvailable(getActivity())) {
				new DoWork(FragmentChat.this, "", "", true, getActivity()).execute();
			} else {
				listViewChat.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
			}
			break;
		}
	}

	@Override
	public void onPreExecute(String title, String msg, boolean shown) {
		// Created once and reused; doInBackground calls it without a null check, so it relies on
		// this running first.
		if (mJsonParser == null)
			mJsonParser = new JSONParser();

		// The list shows empty while the request runs.
		arrayListChat.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPostExecute() {
		if (mException == null) {
			// The flag is static and shared, so it is reset after being read; otherwise a later
			// failed request could still find it true.
			if (DataConstant.isServerResponse) {
				System.out.println(" Server Response is True");
				DataConstant.isServerResponse = false;

				arrayListChat.clear();
				// The background result is moved into the adapter's list here, on the UI thread.
				arrayListChat.addAll(arrayListLoaded);
				adapter.notifyDataSetChanged();
				listViewChat.setVisibility(View.VISIBLE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.GONE);
			} else {
				// The server answered with a response other than "true"; the list stays empty from
				// onPreExecute.
				adapter.notifyDataSetChanged();
				// MSG_SERVER is cleared at the start of each request, so an alert only appears
				// when this request returned a message, and the fragment is still attached.
				if (isAdded() && !DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert), DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
				}
			}
		} else {
			// An exception means no usable reply, from a network or JSON error, so the list is
			// swapped for the try-again panel.
			listViewChat.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.VISIBLE);
            layout_Network.setVisibility(View.GONE);
		}

	}

	@Override
	public void onProgressUpdate() {
	}

	@Override
	public void onCancelled() {
	}

    @Override
    public void doInBackground(ProgressDialog dialog) {
        // Reset per request, so an earlier failure or message does not carry over into this
        // result.
        mException = null;
        DataConstant.MSG_SERVER = "";
        // Runs off the UI thread, so it fills arrayListLoaded, not the list the adapter shows.
        arrayListLoaded = new ArrayList<ChatBean>();
        List<NameValuePair> params = DataConstant.getChatListParameter(list_token, list_type);

        try {
            JSONObject json = mJsonParser.makeHttpRequest("https://api.chat.example/my-chat-list", "POST", params);
            Log.e("response", json.toString());
            // The string form is compared, so both JSON true and the string "true" count as
            // success. If "response" is missing, opt returns null and toString throws; the catch
            // below records that as a failure.
            if (json.opt("response").toString().equals("true")) {
                JSONArray jsonArray = json.getJSONArray("user_list");

                // An empty or absent-length user_list still counts as success and shows an empty
                // list.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A missing key in any row makes getString throw and stops the loop;
                        // mException is then set, so onPostExecute shows the try-again panel
                        // instead of the partly filled list.
                        JSONObject jsonObjectChat = jsonArray.getJSONObject(i);

                        ChatBean bean = new ChatBean();
                        // Any value other than "0" counts as true, so "1" and "2" both mark the
                        // contact online or mutual.
                        bean.setIsOnline(!jsonObjectChat.getString("is_online").equals("0") ? true : false);
                        bean.setIsMutual(!jsonObjectChat.getString("is_mutual").equals("0") ? true : false);
                        bean.setUserId(jsonObjectChat.getString("user_list_id"));
                        // Unread messages are counted per full name, the same key the click
                        // handler passes as userId.
                        bean.setUnReadMsgCount(new MessageDatabaseService(context).getUnreadMessageCountForContact(jsonObjectChat.getString("user_fullname")));
                        bean.setUserFullName(jsonObjectChat.getString("user_fullname"));
                        bean.setUserProfilePic(jsonObjectChat.getString("user_profile_pic"));
                        bean.setUserEmail(jsonObjectChat.getString("user_email"));
                        arrayListLoaded.add(bean);
                    }
                }

                DataConstant.isServerResponse = true;
            } else {
                // Kept for onPostExecute's alert; a missing "message" throws here and is handled
                // as an exception.
                DataConstant.MSG_SERVER = json.opt("message").toString();
                DataConstant.isServerResponse = false;
            }
        } catch (Exception e) {
            mException = e;
            System.out.println("Exception Got  " + mException);
        }

    }

    /**
     * Refreshes the unread badge each time the fragment resumes, such as on return from a
     * conversation, where messages may have been read.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (new MessageDatabaseService(getActivity()).getTotalUnreadCount() > 0) {
            MainActivity.txt_NotificationBadge[1].setVisibility(View.VISIBLE);
            MainActivity.txt_NotificationBadge[1].setText(new MessageDatabaseService(getActivity()).getTotalUnreadCount() + "");
        } else {
            MainActivity.txt_NotificationBadge[1].setVisibility(View.GONE);
        }
    }
}
