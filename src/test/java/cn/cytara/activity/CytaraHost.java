package cn.cytara.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.utils.Contact;

import com.selredex.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** What the cytara tests share: the app pointed at the stub server, the start as a new user, what lists show. */
class CytaraHost {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app on the server (its one server setting), with no user of an earlier test left in the statics.
     * Contact.baseBean stays: HomeActivity loads it anew, and an image callback of an earlier test may still read it.
     */
    static void reset(StubServer server) {
        com.telririx.bklib.utils.SharedUtils.setBaseUrl(context(), server.baseUrl());
        Contact.userLoginBean = null;
    }

    /** A new user starts cytara's StartActivity and agrees to the notice; the HomeActivity it opens. */
    static HomeActivity startHome() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.tvYes).performClick();
        settle();
        Intent intent = shadowOf(start).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        settle();
        return home;
    }

    /**
     * Lets the screens work: first the server's answers (Retrofit posts them to the main thread) with the clock
     * standing, then the handlers' delayed messages.
     */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** The names and titles (TextViews tvName, tvTitle) shown under view, in layout order. */
    static List<String> titles(View view) {
        List<String> titles = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return titles;
        }
        if ((view.getId() == R.id.tvName || view.getId() == R.id.tvTitle) && ((TextView) view).getText().length() > 0) {
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles.addAll(titles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return titles;
    }

    /** The titles of every row the list's adapter makes, scrolled into view or not (the screen is small). */
    static List<String> rows(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.addAll(titles(list.getAdapter().getView(i, null, list)));
        }
        return titles;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.addAll(titles(holder.itemView));
        }
        return titles;
    }
}
