/*
 * Shows the words in the user dictionary as a list, deletes them in place, and hands adding or
 * editing to a separate editor activity that replies by broadcast. onResume reads all words from
 * the shared dictionary handler as one '|'-separated string, then parses and sorts them
 * case-insensitively into mWordsAL, which the inner adapter renders. Tapping the header starts an
 * add and tapping a row starts an edit. Each launch stores a fresh random ticket, and the
 * "editWord" receiver applies only a reply carrying that ticket, then clears it. A second receiver
 * finishes the screen when system dialogs are closed.
 */
package com.htc.android.htcime.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.util.XT9UDBHandler;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

public class UDBEditor extends Activity
{
    final String TAG = this.getClass().getSimpleName();
    final boolean DEBUG = false;

    private static final String[] HTC_WORDS = null;

    /**
     * Sentinel tickets: NULL_TICKET means no edit is pending. newEditTicket never returns either
     * value, so a reply with no ticket or with ticket 0 cannot match a pending edit.
     */
    public static final int NULL_TICKET = 0;
    public static final int INVALID_TICKET = -1;

    /**
     * Created on the first onCreate in the process and reused by later instances of this activity.
     */
    private static XT9UDBHandler sXT9UDBHandler = null;
    private static final SecureRandom sTicketRandom = new SecureRandom();
    ArrayList<UDBEntry> mWordsAL;
    ListView mWordsLV;
    View mHeaderView;
    EUAdapter mWordsAD;
    /**
     * Ticket of the edit currently handed to the editor activity; reset to NULL_TICKET once a
     * matching reply has been committed.
     */
    int mCurrEditWordTicket = NULL_TICKET;
    /**
     * Taken from the "orientation" extra, or from the current configuration when that extra is 0;
     * portrait selects the dialog-style editor in editWord.
     */
    int mOrientation = 0;
    boolean mFromMenu = false;

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        if (sXT9UDBHandler == null)
        {
            sXT9UDBHandler  = new XT9UDBHandler(getApplicationContext());
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.udb_editor);

        getExtraValue();

        mWordsAL = new ArrayList<UDBEntry>();
        mWordsLV = (ListView) findViewById(R.id.word_list);
        mWordsLV.setVerticalScrollBarEnabled(true);

        mWordsLV.setDivider(getResources().getDrawable(R.drawable.udb_common_normal_divider));
        mHeaderView = getLayoutInflater().inflate(R.layout.udb_add_title,
                        null);

        Button btn = (Button)mHeaderView.findViewById(R.id.add_icon);
        btn.setClickable(false);
        TextView tv = (TextView)mHeaderView.findViewById(R.id.add_text);
        tv.setText(2131296553);

        // Header and rows carry different tags ("isHeader" here, "notHeader" in EUAdapter.getView)
        // so the two kinds of list item can be told apart.
        mHeaderView.setTag(new HtcSimpleSeparable("isHeader"));
        mWordsLV.addHeaderView(mHeaderView);
        mWordsLV.setItemsCanFocus(true);

        mWordsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // position 0 is the "add word" header
                if (position == 0) {
                    addWord();
                }
                else {
                    // The header occupies ListView position 0, so the entry index is position
                    // minus one; for example, tapping position 3 edits mWordsAL index 2.
                    editWord(((UDBEntry)mWordsLV.getItemAtPosition(position)).word, position - 1);
                }
            }

        });

        // The adapter is bound to the still-empty list; the words are filled in later by
        // extractFromUDB in onResume.
        createAdapter();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Both receivers are registered here so that replies from the editor activity are caught
        // while this screen is started.
        receiverRegister();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on every resume picks up dictionary changes made while another activity was in
        // front.
        this.extractFromUDB();
    }

    @Override
    protected void onPause()
    {

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Any exception from unregistering is logged and swallowed, so super.onDestroy still runs.
        try
        {
            this.unregisterReceiver(mReceiver);

            receiverUnRegisterHome();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onPause] unregisterReceiver()!! " + ex);
        }
        super.onDestroy();
    }

    private void getExtraValue()
    {

        mFromMenu = getIntent().getBooleanExtra("fromMenu", false);
        mOrientation = getIntent().getIntExtra("orientation", 0);
        // An extra of 0 means the caller gave no orientation, so the current configuration is
        // used.
        if (mOrientation == 0)
        {
            mOrientation = getResources().getConfiguration().orientation;
        }
    }

    private void addWord()
    {
        // An empty original word and position -1 tell the editor that this is a new word.
        editWord("", -1);
    }

    private void editWord(String orgWord, int pos)
    {
        // A new ticket replaces any earlier one, so a late reply from a previously launched editor
        // is ignored by mReceiver.
        mCurrEditWordTicket = newEditTicket();
        String classname;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            classname = "melbelio.ime.ui.AddWordDialog";
        }
        else
        {
            classname = "melbelio.ime.ui.AddWord";
        }
        Intent intent = new Intent();
        intent.setClassName("melbelio.ime", classname);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("editTicket", mCurrEditWordTicket);
        intent.putExtra("wordPos", pos);
        intent.putExtra("orgWord", orgWord);
        intent.putExtra("fromMenu", mFromMenu);
        // Orientation is sent as 0 for portrait and 1 otherwise, not as the Configuration constant
        // used inside this class.
        intent.putExtra("orientation",
            mOrientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1);

        startActivity(intent);
    }

    private static int newEditTicket()
    {
        int ticket;
        // Redraws until the value is neither sentinel; because nextInt covers the whole int range,
        // a retry is rare.
        do
        {
            ticket = sTicketRandom.nextInt();
        }
        while (ticket == NULL_TICKET || ticket == INVALID_TICKET);
        return ticket;
    }

    private void createAdapter()
    {
        mWordsAD = new EUAdapter(mWordsAL);
        mWordsLV.setAdapter(mWordsAD);
    }

    private void extractFromUDB()
    {
        // The buffer allows 64 chars per word plus one extra word slot, minus one; for example, 10
        // words give 11 * 64 - 1 = 703 chars. getWordAll's return value is the number of chars
        // written, which bounds the string built below.
        int max_buff_size = (sXT9UDBHandler.getWordCount()+1) * 64 - 1;
        char[] buff = new char[max_buff_size];

        int     str_len;
        str_len = sXT9UDBHandler.getWordAll(buff);

        UDBEntry[] entries;
        String wordlist = new String(buff, 0, str_len);
        entries = UDBTools.parse(wordlist);

        // Case-insensitive order, so "apple" sorts before "Banana".
        Arrays.sort(entries,
                    0,
                    entries.length,
                    new UDBTools.UDBEntryCmp());

        new UDBTools.StringCmp();

        // The list is cleared and refilled in place because EUAdapter holds this same list object;
        // notifyDataSetChanged then redraws the rows.
        mWordsAL.clear();

        for (int i = 0; i < entries.length; i++)
        {
            mWordsAL.add(entries[i]);
        }

        mWordsAD.notifyDataSetChanged();
    }

    private boolean removeWordEntry(int word_pos)
    {
        boolean result;
        String delWord = mWordsAL.get(word_pos).word;
        // A return of 0 from the handler means success. On success the whole list is reloaded from
        // the dictionary instead of removing one item.
        int ret_val = sXT9UDBHandler.delWord(delWord.toCharArray());

        if (ret_val != 0)
        {
            Log.i(TAG, "[removeWordEntry] user delete word#" + word_pos + ":" + delWord + " (failed)");
            result = false;
        }
        else
        {
            Log.i(TAG, "[removeWordEntry] user delete word#" + word_pos + ":" + delWord);
            extractFromUDB();
            result = true;
        }


        return result;

    }

    /**
     * Applies an editor reply in one of three ways. An empty new word deletes the entry at
     * word_pos. An unchanged word succeeds with no dictionary call. Any other word replaces the
     * original by deleting it and then adding the new one. Returns whether the change took effect.
     */
    private boolean commitWordEntry(int word_pos, String orgWord, String newWord)
    {
        boolean result;

        if (newWord.length() == 0)
        {
            if (removeWordEntry(word_pos))
            {
                showToast(getResources().getString(2131296555));
                result = true;
            }
            else
            {
                result = false;
            }
        }
        else if (orgWord.compareTo(newWord) == 0)
        {
            // The word is identical, so nothing needs to change and this counts as success.
            result = true;
        }
        else
        {
            Log.i(TAG, "[commitWordEntry] user edit word#" + word_pos + ":" + newWord + " (original=" + orgWord + ")");

            // The replacement is a delete followed by an add. If the add fails, the original word
            // is added back so the dictionary keeps its old content.
            int ret_val = sXT9UDBHandler.delWord(orgWord.toCharArray());

            if (ret_val != 0)
            {
                Log.i(TAG, "[commitWordEntry] user delete word#" + word_pos + ":" + orgWord + " (failed)");
                return false;
            }
            else if (sXT9UDBHandler.addWord(newWord.toCharArray(), newWord.length()) != 0)
            {
                Log.w(TAG, "[commitWordEntry] user add word#" + word_pos + ":" + newWord + " (failed)");
                sXT9UDBHandler.addWord(orgWord.toCharArray(), orgWord.length());
                result = false;
            }
            else
            {

                showToast(getResources().getString(2131296554));
                // Only the edited row is replaced, not reloaded, so the list is not re-sorted
                // until the next extractFromUDB.
                UDBEntry newEntry = new UDBEntry(newWord);
                mWordsAL.set(word_pos, newEntry);
                mWordsAD.notifyDataSetChanged();

                result = true;
            }
        }

        return result;
    }

    private void receiverRegister()
    {
        // The editor activity must broadcast with action "editWord" for its reply to reach
        // mReceiver.
        IntentFilter filter = new IntentFilter("editWord");
        this.registerReceiver(mReceiver, filter);
        receiverRegisterHome();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("editWord"))
            {
                // A missing ticket defaults to -1 (INVALID_TICKET), which never equals a ticket
                // from newEditTicket.
                int editTicket = intent.getIntExtra("editTicket", -1);

                if (editTicket != NULL_TICKET && editTicket == mCurrEditWordTicket)
                {
                    // A reply lacking the position or either word is dropped, and the pending
                    // ticket is kept.
                    int wordPos = intent.getIntExtra("wordPos", -1);
                    if (wordPos != -1)
                    {
                        String orgWord = intent.getStringExtra("orgWord");
                        if (orgWord != null)
                        {
                            String newWord = intent.getStringExtra("newWord");
                            if (newWord != null)
                            {

                            	commitWordEntry(wordPos, orgWord, newWord);

                                // The ticket is cleared whatever commitWordEntry returned, so a
                                // repeated broadcast with the same ticket is ignored.
                                mCurrEditWordTicket = NULL_TICKET;


                            }
                        }
                    }
                }
            }
        }
    };


    private IntentFilter mHomePressedFilter = null;
    private BroadcastReceiver mHomePressedIntentReceiver = null;

    private void receiverRegisterHome()
    {
    	// The receiver is created and registered only once per instance, on the base context,
    	// which is also the context receiverUnRegisterHome unregisters from.
    	if (mHomePressedIntentReceiver == null) {
    		mHomePressedFilter = new IntentFilter();
    		mHomePressedFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    	    // CONFIGURATION_CHANGED is in the filter, but onReceive acts only on
    	    // CLOSE_SYSTEM_DIALOGS.
    	    mHomePressedFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        	mHomePressedIntentReceiver = new BroadcastReceiver() {
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {

    					finish();
    				}
    			}
    		};
    		getBaseContext().registerReceiver(mHomePressedIntentReceiver, mHomePressedFilter);
     	}
    }

    private void receiverUnRegisterHome()
    {
    	getBaseContext().unregisterReceiver(mHomePressedIntentReceiver);
    }

    private void showToast(String word)
    {
        Toast toast = Toast.makeText(getBaseContext(), word, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Logs the count, then all words quoted and comma-separated; for example, a list of "a" and
     * "b" logs "a", "b" with no trailing comma.
     */
    void dumpUserWords(ArrayList<UDBEntry> wordAL)
    {
        Log.i(TAG, "total user's word = " + wordAL.size());
        int finalWord = wordAL.size() - 1;

        StringBuffer sb = new StringBuffer(1024);
        sb.append("user's word list: ");
        for (int i = 0; i < wordAL.size(); i++)
        {

            sb.append('"').append(wordAL.get(i).word).append('"');
            if (i != finalWord)
            {
                sb.append(", ");
            }
        }
        Log.i(TAG, sb.toString());
    }

    /**
     * Same output format as dumpUserWords for an array, with the words wrapped in braces.
     */
    void printHTCWords(UDBEntry[] entries)
    {
        Log.i(TAG, "total word = " + entries.length);
        int finalWord = entries.length - 1;

        StringBuffer sb = new StringBuffer(1024);
        sb.append("user's word list: {");
        for (int i = 0; i < entries.length; i++)
        {

            sb.append('"').append(entries[i].word).append('"');
            if (i != finalWord)
            {
                sb.append(", ");
            }
        }
        sb.append('}');
        Log.i(TAG, sb.toString());
    }

    /**
     *    Inner class EUAdapter
     *
     */
    class EUAdapter extends BaseAdapter
    {

        protected LayoutInflater mInflater;
        protected LinearLayout mLayout;
        /**
         * Refers to the activity's mWordsAL, so refilling that list and calling
         * notifyDataSetChanged is what updates the rows.
         */
        protected ArrayList mItems = null;

        public EUAdapter(ArrayList wordAL)
        {
            mItems = wordAL;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public int getCount()
        {
            return mItems == null ? 0 : mItems.size();
        }

        public Object getItem(int position)
        {

            return mItems.get(position);
        }

        public long getItemId(int position)
        {

            // The item id is the adapter position itself.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            UDBEntry udb_entry;

            // A new row is inflated on every call; convertView is not reused.
            mLayout = (LinearLayout) mInflater.inflate(R.layout.udb_entry, null);
            try
            {
                udb_entry = (UDBEntry) mItems.get(position);
            }
            catch (IndexOutOfBoundsException e)
            {
                Log.e(TAG, "[EUAdapter.getView] get word array list failed. " + e.toString());

                // Returns null when the position is beyond the list.
                return null;
            }

            // The position is captured for the delete listener. It is an index into mWordsAL,
            // since ListView offsets positions past the header before calling this adapter.
            final int positionId = position;
            CheckBox cb = (CheckBox) mLayout.findViewById(R.id.delete);
            cb.setButtonDrawable(R.drawable.udb_btn_delete);
            cb.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View v)
                {

                    removeWordEntry(positionId);
                }
            });

            TextView word = (TextView) mLayout.findViewById(R.id.word);
            word.setText(udb_entry.word);

            mLayout.setTag(new HtcSimpleSeparable("notHeader"));

            return mLayout;
        }

    }
}
