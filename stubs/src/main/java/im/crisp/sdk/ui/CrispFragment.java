/*
 * Stand-in for im.crisp.sdk.ui.CrispFragment (the Crisp chat SDK, a chat service not served by any
 * reachable registry). Written from its caller, LiveChat: a fragment that shows the chat screen's
 * place and takes the script calls the project makes; a `["set", key, [value]]` push is shown as
 * "key: value".
 */
package im.crisp.sdk.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrispFragment extends Fragment {

    private static final Pattern SET = Pattern.compile("\\[\"set\",\\s*\"([^\"]+)\",\\s*\\[\"((?:[^\"\\\\]|\\\\.)*)\"\\]\\]");
    private static final List<String> scripts = new ArrayList<>();
    private static CrispFragment shown;
    private TextView text;

    /** Runs a script in the chat widget: kept, and shown while the chat is on screen. */
    public static synchronized void execute(String script) {
        scripts.add(script);
        if (shown != null) {
            shown.render();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        synchronized (CrispFragment.class) {
            shown = this;
            render();
        }
        return text;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        synchronized (CrispFragment.class) {
            if (shown == this) {
                shown = null;
            }
        }
    }

    private void render() {
        StringBuilder sb = new StringBuilder("Live chat");
        for (String script : scripts) {
            Matcher m = SET.matcher(script);
            if (m.find()) {
                sb.append('\n').append(m.group(1)).append(": ").append(m.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
            }
        }
        text.setText(sb);
    }
}
