/*
 * Robolectric tests for the list of submitted guidance, GuideSuggestionListActivity, fed by the
 * gateway's chsRx data and by entries submitted through Guide.submitted. They check paging by ten
 * with load-more and its end text, pull-to-refresh picking up a new entry, the empty view when
 * chsRx is replaced by an empty array, and the detail link handed to the host's web page.
 */
package com.jd.dh.chatting_shougang.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.activity.GuideSuggestionListActivity;
import com.jd.dh.host.server.GatewayServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GuideSuggestionListTest extends StandInCase {

    private static Activity openList() {
        return Pages.start(new Intent(RuntimeEnvironment.getApplication(), GuideSuggestionListActivity.class));
    }

    private static boolean shows(Activity list, String text) {
        return Pages.visibleTexts(list).contains(text);
    }

    @Test
    public void listsTheSubmittedGuidanceTenAPage() {
        // With these ten plus the server's existing entry, the first page holds 10 items and
        // load-more adds the 11th, the Golden Retriever entry.
        for (int i = 1; i <= 10; i++) {
            Guide.submitted(20001, "Case " + i);
        }
        Activity list = openList();
        RecyclerView rv = list.findViewById(R.id.chatting_gsl_rcv_list);
        SmartRefreshLayout refresh = list.findViewById(R.id.chatting_gls_srl_refresh);
        assertTrue(Guide.until(() -> rv.getAdapter().getItemCount() == 10 && refresh.getState() == RefreshState.None));
        rv.scrollBy(0, 100000);
        assertFalse(shows(list, "Lucky Golden Retriever dog"));
        // autoLoadMore returns true only when it actually starts loading, which is why the first
        // load must already be finished.
        assertTrue(refresh.autoLoadMore());
        assertTrue(Guide.until(() -> rv.getAdapter().getItemCount() == 11 && refresh.getState() != RefreshState.Loading));
        rv.scrollBy(0, 100000);
        // After the 11th item the list has no more pages, so the end-of-data text is shown below
        // it.
        assertTrue(Guide.until(() -> shows(list, "Lucky Golden Retriever dog") && shows(list, "没有更多数据了～")));
    }

    @Test
    public void pullToRefreshShowsANewGuidance() {
        Activity list = openList();
        assertTrue(Guide.until(() -> shows(list, "Lucky Golden Retriever dog")));
        Guide.submitted(20001, "Ear mites");
        SmartRefreshLayout refresh = list.findViewById(R.id.chatting_gls_srl_refresh);
        // The wait for RefreshState.None comes first because autoRefresh only starts, and returns
        // true, from that idle state.
        assertTrue(Guide.until(() -> refresh.getState() == RefreshState.None));
        assertTrue(refresh.autoRefresh());
        // The new entry appears with a full stop after its disease, and the older entry is still
        // listed.
        assertTrue(Guide.until(() -> shows(list, "Ear mites.")));
        assertTrue(shows(list, "Mimi British Shorthair cat"));
    }

    @Test
    public void noGuidanceShowsTheEmptyView() {
        // The existing chsRx array is cleared and then replaced with a new empty one, so the
        // list's request finds no guidance.
        GatewayServer.data().getAsJsonArray("chsRx").asList().clear();
        GatewayServer.data().add("chsRx", new com.google.gson.JsonArray());
        Activity list = openList();
        assertTrue(Guide.until(() -> shows(list, "暂无指导建议")));
        assertFalse(list.findViewById(R.id.chatting_gsl_rcv_list).isShown());
    }

    @Test
    public void detailTapHandsTheGuidancePageToTheHost() throws Exception {
        Activity list = openList();
        assertTrue(Guide.until(() -> shows(list, "查看详情")));
        Guide.withText(list.getWindow().getDecorView(), "查看详情").performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        // 60001 is the id of the server's existing guidance, carried into the detail address
        // handed to the host's web view.
        assertTrue(Guide.opensWeb(detail, "https://hospital.example/petdoctor/doctocreate/guidanceDetail?comprehensiveRxId=60001"));
        assertEquals(Intent.ACTION_VIEW, detail.getAction());
    }
}
