/*
 * Checks PollView over both poll models through a live Host, comparing the rendered answer list
 * item by item. answer builds one expected item: the answer text, its votes, its percentage, and a
 * vote link that carries the poll id and the answer's seq, with & escaped as &amp;. Percentages
 * are truncated, so one vote of three shows 33 and two show 66.
 */
package org.quademex.wck.poll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.quademex.wck.Host;

class PollTest {

    static PollView view(PollModel model, String id) {
        PollView view = new PollView();
        view.setName("poll");
        view.setId(id);
        view.setModel(model);
        return view;
    }

    static String answer(String answer, int votes, int percentage, String id, int seq) {
        return "<li>" + answer + ": " + votes + " (" + percentage + "%) <a href=\"/app/poll?method=vote&amp;id=" + id + "&amp;seq="
                + seq + "\">vote</a></li>";
    }

    @Test
    void appctxPollModelCountsVotesWithPercentages() throws Exception {
        try (Host host = new Host(view(new AppctxPollModel(), "main"))) {
            String page = host.page("/app/poll");
            assertTrue(page.startsWith("<div class=\"poll\"><p>Nazdar</p>"), page);
            assertTrue(page.contains(answer("V poho", 0, 0, "main", 0)), page);
            host.page("/app/poll?method=vote&id=main&seq=0");
            host.page("/app/poll?method=vote&id=main&seq=1");
            page = host.page("/app/poll?method=vote&id=main&seq=1");
            assertTrue(page.contains(answer("V poho", 1, 33, "main", 0)) && page.contains(answer("V prdeli", 2, 66, "main", 1)), page);
            // A vote for seq 2 leaves the page exactly as it was.
            assertEquals(page, host.page("/app/poll?method=vote&id=main&seq=2"));
        }
    }

    @Test
    void sqlPollModelCountsVotesInItsTables() throws Exception {
        try (Connection con = Host.connect()) {
            Host.exec(con, "drop table if exists POLL_ANSWER");
            Host.exec(con, "drop table if exists POLL_QUESTION");
            String script = new String(getClass().getClassLoader().getResourceAsStream("poll/tables.sql").readAllBytes(),
                    StandardCharsets.UTF_8);
            // Comments are stripped before splitting on semicolons, so a semicolon inside a
            // comment cannot split a statement; blank pieces, such as the one after the last
            // semicolon, are skipped.
            for (String sql : script.replaceAll("--[^\n]*", "").split(";")) {
                if (!sql.isBlank()) {
                    Host.exec(con, sql);
                }
            }
            // Question 1 gets answers 10, 11 and 12; the last value of each starts its count at 0,
            // 1 and 2, three votes in all.
            Host.exec(con, "insert into POLL_QUESTION values (?, ?)", 1, "Best?");
            Host.exec(con, "insert into POLL_ANSWER values (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)", 10, 1, "a", 0, 11, 1, "b", 1, 12, 1,
                    "c", 2);
            try (Host host = new Host(view(new SqlPollModel(), "1"), Host.db(con), null)) {
                String page = host.page("/app/poll");
                assertTrue(page.startsWith("<div class=\"poll\"><p>Best?</p>"), page);
                assertTrue(page.contains(answer("b", 1, 33, "1", 1)) && page.contains(answer("c", 2, 66, "1", 2)), page);
                page = host.page("/app/poll?method=vote&id=1&seq=2");
                // The vote raises c from 2 to 3 votes of 4, which is 75 percent, and stores the
                // new count in VOTE_CNT.
                assertTrue(page.contains(answer("c", 3, 75, "1", 2)), page);
                ResultSet rs = con.createStatement().executeQuery("select VOTE_CNT from POLL_ANSWER where ID = 12");
                rs.next();
                assertEquals(3, rs.getInt(1));
                // A vote for an unknown poll id changes nothing.
                assertEquals(page, host.page("/app/poll?method=vote&id=99&seq=0"));
            }
            try (Host host = new Host(view(new SqlPollModel(), "99"), Host.db(con), null)) {
                // A question id with no row renders an empty question.
                assertTrue(host.page("/app/poll").startsWith("<div class=\"poll\"><p></p>"));
            }
        }
    }
}
