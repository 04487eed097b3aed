package com.mitatec.pregnancy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.android.widget.flinger.ViewFlinger;
import com.mitatec.facebook.AsyncFacebookRunner;
import com.mitatec.facebook.Facebook;
import com.mitatec.facebook.SessionStore;
import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.adapter.TodoListAdapter;
import com.mitatec.pregnancy.anim.EndAnimationListener;
import com.mitatec.pregnancy.anim.Rotate3dAnimation;
import com.mitatec.pregnancy.contactology.FacebookContactology;
import com.mitatec.pregnancy.db.Condition;
import com.mitatec.pregnancy.db.Dao;
import com.mitatec.pregnancy.db.TaskDao;
import com.mitatec.pregnancy.db.WeekDao;
import com.mitatec.pregnancy.db.WeeksDbHelper;
import com.mitatec.pregnancy.facebook.SharerListener;
import com.mitatec.pregnancy.model.Task;
import com.mitatec.pregnancy.model.Week;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.pregnancy.twitter.BaseAsyncTweet;
import com.mitatec.pregnancy.twitter.BaseAuthChecker;
import com.mitatec.pregnancy.util.AlreadyHadTheChildException;
import com.mitatec.pregnancy.util.CalledFromXml;
import com.mitatec.pregnancy.util.ToastUtils;
import com.mitatec.pregnancy.util.WeeksUtil;
import com.mitatec.pregnancy.view.OnTodoItemChanged;
import com.mitatec.pregnancy.view.TodoItemBuilder;
import com.mitatec.pregnancy.view.WeekViewBuilder;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import twitter4j.Twitter;

public class ThisWeek extends BaseActivity implements AdapterView.OnItemClickListener, OnTodoItemChanged, ViewFlinger.OnScreenChangeListener {

    /**
     * Dialog id handled by onCreateDialog(); the dialog ids and menu ids share one int space and
     * must stay distinct within each use.
     */
    private static final int SHARE_OPTION_PICKER = 3242;

    public static final String SHOW_TASKS = "show_tasks";

    private static final int SHARE_VIA_TWITTER = 1598;

    private static final int ASK_FOR_TWITTER_LOGIN = 3234;

    private static final int SHARE_VIA_EMAIL = 9841;

    private static final int SHARE_VIA_FACEBOOK = 5498;

    private static final int SWITCH_TO_TASKS = 8234;

    private static final int COPY_TEXT = 8282;

    private static final int ASK_FOR_FB_LOGIN = 21232;

    /**
     * Bundle keys for the two "went to configure" flags, so a pending share survives the activity
     * being recreated.
     */
    private static final String FACEBOOK_KEY = "facebook_key";

    private static final String TWITTER_KEY = "twitter_key";

    // Tasks
    private WeeksDbHelper mDbHelper;

    private Dao<Week> mWeekDao;

    private Dao<Task> mTasksDao;

    /**
     * Set once prependWeek() finds no lower id; it disables the previous button and changes how
     * onScreenChanged() reads index 0.
     */
    private boolean mLoadedFirstOne;

    /**
     * Set once appendWeek() finds no higher id; it disables the next button on the last screen.
     */
    private boolean mLoadedLastOne;

    /**
     * Built on first use and then reused, so its pivot comes from the size of whichever container
     * was first rotated.
     */
    private Rotate3dAnimation mInitialRotation;

    private Rotate3dAnimation mSubsequentRotation;

    /**
     * Handed across configuration changes through onRetainNonConfigurationInstance().
     */
    private State mState;

    /**
     * Kept so onDestroy() can dismiss a still-visible task dialog.
     */
    private AlertDialog mTaskDetailsDialog;

    private ClipboardManager mClipboard;

    private Facebook mFacebook;

    private AsyncFacebookRunner mAsyncFacebookRunner;

    // Set when the user is sent to configure an account, so the sharing is resumed in onResume()
    private boolean mWentToConfigureTwitter;

    private boolean mWentToConfigureFacebook;

    private ViewFlinger mFlipper;

    /**
     * Kept in ascending id order with one entry per flinger screen, so list and view indexes
     * match.
     */
    private LinkedList<Week> mWeeks;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.this_week);

        mFlipper = (ViewFlinger) findViewById(R.id.week_flipper);
        mFlipper.setOnScreenChangeListener(this);

        // Facebook
        mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        mAsyncFacebookRunner = new AsyncFacebookRunner(mFacebook);

        // State
        if ( savedInstanceState != null ) {
            // Restore whether the user was sent to configure the twitter or facebook account
            mWentToConfigureTwitter = savedInstanceState.getBoolean(TWITTER_KEY);
            mWentToConfigureFacebook = savedInstanceState.getBoolean(FACEBOOK_KEY);
        }
        // A retained State takes priority, so the due-date computation and the intent extra apply
        // only on a fresh start.
        mState = (State) getLastNonConfigurationInstance();
        if ( mState == null ) {
            mState = new State();

            try {
                Calendar dueDate = PrefsManager.getInstance(getApplicationContext()).getCalendar("due_date");
                // The target id is the computed week plus one; for example, a result of 11 makes
                // the screen look up the week row with id 12.
                mState.currentWeek = WeeksUtil.getCurrentWeek(dueDate) + 1;
            } catch ( AlreadyHadTheChildException e ) {
                // After the birth the last week, id 40, is shown.
                mState.currentWeek = 40;
            }

            mState.showTasks = getIntent().getBooleanExtra(SHOW_TASKS, false);
        }

        // Tasks
        mDbHelper = new WeeksDbHelper(getApplicationContext());
        mWeekDao = new WeekDao(mDbHelper);
        mTasksDao = new TaskDao(mDbHelper);

        // Move to the desired screen
        mWeeks = new LinkedList<Week>();
        // Loads the target week, then one neighbour on each side; indexOf then gives 1, or 0 when
        // the target has the lowest id and prependWeek() added nothing.
        Condition condition = new Condition().that(BaseColumns._ID).equalsTo(mState.currentWeek);
        Week week = mWeekDao.findFirstWhere(condition);
        addWeek(week, false);
        prependWeek();
        appendWeek();
        moveTo(mWeeks.indexOf(week));

    }

    @Override
    protected void onSaveInstanceState( final Bundle outState ) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(TWITTER_KEY, mWentToConfigureTwitter);
        outState.putBoolean(FACEBOOK_KEY, mWentToConfigureFacebook);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mDbHelper.close();

        if ( this.mTaskDetailsDialog != null && this.mTaskDetailsDialog.isShowing() ) {
            this.mTaskDetailsDialog.dismiss();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Saves the id of the week on screen so that the recreated activity opens on that week.
        mState.currentWeek = mWeeks.get(mFlipper.getCurrentScreen()).getId();
        return mState;
    }

    private static class State {

        public boolean showTasks;

        public long currentWeek;

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // The order values put copy and tasks first, then Facebook, Twitter and email.
        menu.add(0, COPY_TEXT, 1, R.string.copy).setIcon(R.drawable.ic_menu_wizard);
        menu.add(0, SWITCH_TO_TASKS, 1, R.string.switch_to_tasks).setIcon(R.drawable.ic_menu_note);
        menu.add(0, SHARE_VIA_FACEBOOK, 2, R.string.facebook).setIcon(R.drawable.ic_menu_facebook);
        menu.add(0, SHARE_VIA_TWITTER, 3, R.string.twitter).setIcon(R.drawable.ic_menu_twitter);
        menu.add(0, SHARE_VIA_EMAIL, 4, R.string.email_it).setIcon(R.drawable.ic_menu_vcard);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch (item.getItemId()) {
            case SWITCH_TO_TASKS:
                applyRotation();
                break;
            case COPY_TEXT:
                if ( mClipboard == null ) {
                    mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                }
                
                Week week = mWeeks.get(mFlipper.getCurrentScreen());
                mClipboard.setText(week.getTitle() + "\n\n" + week.getContent());
                Toast.makeText(this, R.string.text_copied, Toast.LENGTH_LONG).show();
                break;
            case SHARE_VIA_FACEBOOK:
                shareViaFacebook();
                break;
            case SHARE_VIA_TWITTER:
                shareViaTwitter();
                break;
            case SHARE_VIA_EMAIL:
                shareViaEmail();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When an edge screen is reached, one more week is loaded so that there is always a neighbour
     * to swipe to, and the mode and title are then updated.
     */
    public void onScreenChanged( View newScreen, int current ) {
        if ( mFlipper.getScreenCount() > 0 ) {
            if ( current == 0 ) {
                prependWeek();
            } else if ( ( mWeeks.size() - 1 ) == current ) {
                appendWeek();
            }

            // While the first week is not loaded yet, screen 0 is treated as screen 1
            current = !mLoadedFirstOne ? ( current == 0 ) ? 1 : current : current;
            changeWeekTitle(current);
            flipNextAndPreviousWeek();
        }
    }

    public void onScreenChanging( View newScreen, int newScreenIndex ) {
    }

    /**
     * Sets the title directly from the target index, instead of from the index a screen-change
     * callback would report.
     */
    private void moveTo( int to ) {
        mFlipper.snapToScreen(to);
        changeWeekTitle(to);
    }

    /**
     * Asks for the largest id below the first loaded one; with the first loaded id 12 it returns
     * week 11 if that row exists. A null result marks the start as reached.
     */
    private void prependWeek() {
        long firstLoadedWeekId = mWeeks.get(0).getId();
        Condition condition = new Condition().that(BaseColumns._ID).lesserThan(firstLoadedWeekId).orderBy(BaseColumns._ID).desc();
        Week previousWeek = mWeekDao.findFirstWhere(condition);
        if ( previousWeek == null ) {
            mLoadedFirstOne = true;
        } else {
            addWeek(previousWeek, true);
        }
    }

    /**
     * Mirror of prependWeek(): the smallest id above the last loaded one, and a null result marks
     * the end.
     */
    private void appendWeek() {
        long lastLoadedWeekId = mWeeks.get(mWeeks.size() - 1).getId();
        Condition condition = new Condition().that(BaseColumns._ID).greaterThan(lastLoadedWeekId).orderBy(BaseColumns._ID).asc();
        Week nextWeek = mWeekDao.findFirstWhere(condition);
        if ( nextWeek == null ) {
            mLoadedLastOne = true;
        } else {
            addWeek(nextWeek, false);
        }
    }

    /**
     * Both buttons are first enabled, then at most one is disabled, and only when the screen is at
     * a loaded end.
     */
    private void changeWeekTitle( int current ) {
        TextView title = (TextView) findViewById(R.id.title_text);
        if ( title != null ) {
            title.setText(mWeeks.get(current).getTitle());
        }

        findViewById(R.id.previous_week).setEnabled(true);
        findViewById(R.id.next_week).setEnabled(true);
        if ( mLoadedFirstOne && current == 0 ) {
            findViewById(R.id.previous_week).setEnabled(false);
        } else if ( mLoadedLastOne && current == mWeeks.size() - 1 ) {
            findViewById(R.id.next_week).setEnabled(false);
        }
    }

    /**
     * The list is updated before the view is added, because addWeekView() uses the week's list
     * index as the view position: 0 for prepend, last for append.
     */
    private void addWeek( Week week, boolean prepend ) {
        if ( prepend ) {
            mWeeks.addFirst(week);
        } else {
            mWeeks.addLast(week);
        }

        addWeekView(week);
    }

    private void addWeekView( Week week ) {
        // The view is built in the current tasks/text mode so that new screens match the visible
        // one.
        View view = WeekViewBuilder.getWeekView(this, week, mState.showTasks);
        mFlipper.addView(view, mWeeks.indexOf(week));
    }

    /**
     * Wired from the layout; previous and next move the flinger one screen, and share opens the
     * option picker.
     */
    @CalledFromXml
    public void onClick( View view ) {
        switch (view.getId()) {
            case R.id.previous_week:
                mFlipper.snapToScreen(mFlipper.getCurrentScreen() - 1);
                break;
            case R.id.next_week:
                mFlipper.snapToScreen(mFlipper.getCurrentScreen() + 1);
                break;
            case R.id.share_btn:
                showDialog(SHARE_OPTION_PICKER);
                break;
        }
    }

    /**
     * First half of the flip: the current screen turns 0 to 90 degrees over 500 ms, accelerating,
     * about its centre. When it ends, DisplayNextView starts the swap.
     */
    private void applyRotation() {
        ViewGroup container = (ViewGroup) mFlipper.getScreenAt(mFlipper.getCurrentScreen());
        if ( this.mInitialRotation == null ) {
            // Find the center of the container
            final float centerX = container.getWidth() / 2.0f;
            final float centerY = container.getHeight() / 2.0f;

            // Create a new 3D rotation with the supplied parameter
            // The animation listener is used to trigger the next animation
            mInitialRotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
            mInitialRotation.setDuration(500);
            mInitialRotation.setFillAfter(true);
            mInitialRotation.setInterpolator(new AccelerateInterpolator());
            mInitialRotation.setAnimationListener(new DisplayNextView());
        }
        container.startAnimation(mInitialRotation);
    }

    /**
     * Posts the swap to the container's queue so the view changes run after the animation callback
     * has returned, not inside it.
     */
    private final class DisplayNextView extends EndAnimationListener {

        public void onAnimationEnd( Animation animation ) {
            ViewGroup container = (ViewGroup) mFlipper.getScreenAt(mFlipper.getCurrentScreen());
            container.post(mSwapViews);
        }
    }

    /**
     * Second half of the flip: it toggles the mode, swaps the content while the screen is edge-on,
     * turns it back from 90 to 0 degrees with deceleration, and then sets the neighbours to the
     * new mode so a swipe shows the same view.
     */
    private final Runnable mSwapViews = new Runnable() {

        public void run() {
            mState.showTasks = !mState.showTasks;
            ViewGroup container = (ViewGroup) mFlipper.getScreenAt(mFlipper.getCurrentScreen());

            showOrHideTodoList(container);

            if ( ThisWeek.this.mSubsequentRotation == null ) {
                // Find the center of the container
                final float centerX = container.getWidth() / 2.0f;
                final float centerY = container.getHeight() / 2.0f;

                // Create a new 3D rotation with the supplied parameter
                ThisWeek.this.mSubsequentRotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                ThisWeek.this.mSubsequentRotation.setDuration(500);
                ThisWeek.this.mSubsequentRotation.setFillAfter(true);
                ThisWeek.this.mSubsequentRotation.setInterpolator(new DecelerateInterpolator());
            }
            container.startAnimation(ThisWeek.this.mSubsequentRotation);

            runOnUiThread(new Runnable() {

                public void run() {
                    flipNextAndPreviousWeek();
                }

            });
        }

    };

    /**
     * The row position indexes the week's cached task list, so that list must be in the adapter's
     * order. The dialog number is position + 1, so row 0 shows as task 1.
     */
    public void onItemClick( AdapterView<?> adapterView, View view, int position, long id ) {
        Week week = mWeeks.get(mFlipper.getCurrentScreen());
        List<Task> tasks = week.getTasks();
        Task task = tasks.get(position);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.task_n_from_week_m, position + 1, week.getTitle()))
            .setView(TodoItemBuilder.getTodoItem(this, task, this));
        mTaskDetailsDialog = builder.create();
        mTaskDetailsDialog.setCanceledOnTouchOutside(true);
        mTaskDetailsDialog.show();
    }

    /**
     * Writes the edited task, then reloads every task of the current week by id_week and gives the
     * new list to both the Week and the list adapter so they stay the same.
     */
    public void onTodoItemChanged( Task task ) {
        try {
            Condition condition = new Condition().that(BaseColumns._ID).equalsTo(task.getId());
            mTasksDao.update(task, condition);

            ListView list = (ListView) mFlipper.getScreenAt(mFlipper.getCurrentScreen()).findViewById(R.id.todo_list);
            TodoListAdapter adapter = (TodoListAdapter) list.getAdapter();

            // Force the tasks to refresh
            Week week = mWeeks.get(mFlipper.getCurrentScreen());
            condition = new Condition().that("id_week").equalsTo(week.getId());
            List<Task> tasks = mTasksDao.findAllWhere(condition);
            week.setTasks(tasks);

            adapter.setTasks(tasks);
        } catch ( ClassCastException e ) {
            e.printStackTrace();
        }

    }

    /**
     * Only the screens next to the current one are updated; the bounds checks skip a missing
     * neighbour at either end.
     */
    private void flipNextAndPreviousWeek() {
        if ( mFlipper.getCurrentScreen() > 0 ) {
            ViewGroup container = (ViewGroup) mFlipper.getScreenAt(mFlipper.getCurrentScreen() - 1);
            showOrHideTodoList(container);
        }

        if ( mFlipper.getCurrentScreen() < mWeeks.size() - 1 ) {
            int position = mFlipper.getCurrentScreen() + 1;
            ViewGroup container = (ViewGroup) mFlipper.getScreenAt(position);
            showOrHideTodoList(container);
        }
    }

    private void showOrHideTodoList( ViewGroup container ) {
        View scroll = container.findViewById(R.id.content_scroll);
        View todoList = container.findViewById(R.id.todo_list);
        if ( mState.showTasks ) {
            scroll.setVisibility(View.GONE);
            todoList.setVisibility(View.VISIBLE);
            todoList.requestFocus();
        } else {
            todoList.setVisibility(View.GONE);
            scroll.setVisibility(View.VISIBLE);
            scroll.requestFocus();
        }
    }

    @Override
    protected Dialog onCreateDialog( int id ) {
        Dialog dialog;
        switch (id) {
            case SHARE_OPTION_PICKER:
                // The item order here must match cases 0, 1 and 2 below: email, Facebook, Twitter.
                CharSequence[] items = { getString(R.string.email), getString(R.string.facebook),
                        getString(R.string.twitter) };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.share_via);
                builder.setIcon(R.drawable.ic_dialog_share);
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick( DialogInterface dialog, int item ) {
                        switch (item) {
                            case 0:
                                shareViaEmail();
                                break;
                            case 1:
                                shareViaFacebook();
                                break;
                            case 2:
                                shareViaTwitter();
                                break;
                        }
                    }
                });
                dialog = builder.create();
                break;
            case ASK_FOR_FB_LOGIN:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.facebook_account)
                    .setIcon(R.drawable.ic_dialog_facebook)
                    .setMessage(R.string.no_fb_account_configured_yet)
                    .setPositiveButton(R.string.configure_and_share, new DialogInterface.OnClickListener() {

                        // The flag is set before Settings starts, so onResume() retries the share
                        // on return; Cancel leaves it unset.
                        public void onClick( DialogInterface dialog, int which ) {
                            Intent intent = new Intent(ThisWeek.this, Settings.class);
                            intent.putExtra(Settings.CONFIGURE_FACEBOOK, true);
                            mWentToConfigureFacebook = true;
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
                break;
            case ASK_FOR_TWITTER_LOGIN:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.twitter)
                    .setIcon(R.drawable.ic_dialog_twitter)
                    .setMessage(R.string.no_tw_account_configured_yet)
                    .setPositiveButton(R.string.configure_and_tweet, new DialogInterface.OnClickListener() {

                        // Same as the Facebook case: setting the flag makes onResume() run
                        // shareViaTwitter() again.
                        public void onClick( DialogInterface dialog, int which ) {
                            Intent intent = new Intent(ThisWeek.this, Settings.class);
                            intent.putExtra(Settings.CONFIGURE_TWITTER, true);
                            mWentToConfigureTwitter = true;
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    private void shareViaTwitter() {
        // The account check runs asynchronously, and its outcome arrives in mTweetCallback.
        BaseAuthChecker checker = new BaseAuthChecker(this, mTweetCallback);
        checker.execute();
    }

    private void shareViaFacebook() {
        // The stored session is restored on each call, so a login completed in Settings is picked
        // up here.
        SessionStore.restore(getApplicationContext(), mFacebook);
        if ( mFacebook.isSessionValid() ) {
            Week week = mWeeks.get(mFlipper.getCurrentScreen());
            postToFacebookWall(week.getTitle() + "\n\n" + week.getContent());
        } else {
            showDialog(ASK_FOR_FB_LOGIN);
        }
    }

    private void shareViaEmail() {
        Week week = mWeeks.get(mFlipper.getCurrentScreen());
        
        // A plain-text ACTION_SEND with title as subject and content as body; if no app can handle
        // it, the exception path shows an error toast.
        Intent email = new Intent();
        email.setAction(Intent.ACTION_SEND);
        email.addCategory(Intent.CATEGORY_DEFAULT);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_SUBJECT, week.getTitle());
        email.putExtra(Intent.EXTRA_TEXT, week.getContent());

        try {
            startActivity(email);
        } catch ( ActivityNotFoundException e ) {
            ToastUtils.showErrorToast(this, R.string.no_email_clients);
        }
    }

    private void postToFacebookWall( String text ) {
        Bundle parameters = new Bundle();
        parameters.putString("message", text);
        parameters.putString("picture", "http://i.imgur.com/1aiZv.png");
        parameters.putString("description", getString(R.string.promotional_text));
        parameters.putString("link", getString(R.string.facebook_link));

        // Posts the week text as a wall post, with the result going to SharerListener. While the
        // preference flag is unset, the profile is also fetched for FacebookContactology.
        mAsyncFacebookRunner.request("me/feed", parameters, "POST", new SharerListener(this), new Object());
        if ( !PrefsManager.getInstance(getApplicationContext()).is("already_sent_to_contactology") ) {
            mAsyncFacebookRunner.request("me", new FacebookContactology(this));
        }
    }

    /**
     * A result of 0 tweets the week title, 1 asks the user to configure an account, and 2 or 3
     * report a network problem; any other value does nothing.
     */
    private BaseAuthChecker.OnAuthCheckerResult mTweetCallback = new BaseAuthChecker.OnAuthCheckerResult() {

        @SuppressWarnings("deprecation")
        public void onAuthChecker( int result, Twitter twitter ) {
            // 0: configured, 1: not configured, 2 and 3: verification problems
            switch (result) {
                case 0:
                    Week week = mWeeks.get(mFlipper.getCurrentScreen());
                    String tweet = getResources().getString(R.string.tweet, week.getTitle());
                    new BaseAsyncTweet(ThisWeek.this, tweet).execute();
                    break;
                case 1:
                    showDialog(ASK_FOR_TWITTER_LOGIN);
                    break;
                case 2:
                case 3:
                    ToastUtils.showErrorToast(ThisWeek.this, R.string.network_problems_twitter);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Facebook is checked first, so at most one pending share is resumed each time. Each flag
        // is cleared after its retry so that the next resume does not share again.
        if ( mWentToConfigureFacebook ) {
            shareViaFacebook();
            mWentToConfigureFacebook = false;
        } else if ( mWentToConfigureTwitter ) {
            shareViaTwitter();
            mWentToConfigureTwitter = false;
        }
    }
}
