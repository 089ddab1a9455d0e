package org.quademex.wck.poll;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.quademex.wbeans.Context;

/**
 * Stores poll data to sql database. The data for database are loaded from
 * real table. Table is structered as follows: 
 * <UL>
 *  <LI>POLL_QUESTION(QUESTION, ID)
 *  <LI>POLL_ANSWER(ID, ANSWER, ANSWER_ID, VOTE_CNT)
 * </UL
 * where POLL_QUESTION.ID is integer
 * and POLL_ANSWER.ANSWER_ID is the same POLL_QUESTION.ID
 * and POLL_ANSWER.ID and POLL_ANSWER.VOTE_CNT are integer
 * and POLL_ANSWER.ANSWER and POLL_QUESTION.QUESTION are varchars
 */
public class SqlPollModel implements PollModel
{
    /**
     * Connections are taken from ctx.getDefaultConnection(); this value is not read by the shown
     * methods.
     */
    private String databaseFacility = "org.quademex.wbeans.facility.default_db_connection";
	private String questionSql = "select QUESTION from POLL_QUESTION where ID=?";
	private String answerSql = "select ID,ANSWER,VOTE_CNT from POLL_ANSWER where ANSWER_ID=?";
	private String updateSql = "update POLL_ANSWER set VOTE_CNT=? where ID=?";

	protected void updatePercentage(PollData pd)
	{
		// The total comes from the sum built in getPoll, so it must be filled before this runs.
		int sum = pd.getVoteCnt();
		if (sum <= 0)
			return;
		for (int i = 0; i < pd.getAnswers().length; i++)
		{
			PollAnswer a = pd.getAnswers()[i];
			// Integer division rounds down; for example, 2 of 3 votes gives 66.
			a.setPercentage(100 * a.getVoteCnt() / sum);
		}
	}

	public PollData getPoll(Context ctx, String id) throws Exception
	{
		Connection con = ctx.getDefaultConnection();
        PollData ret = null;
		PreparedStatement stmt = con.prepareStatement(questionSql);
        try{
            // The id must parse as an integer; otherwise NumberFormatException is thrown before
            // the query runs.
            stmt.setInt(1, Integer.parseInt(id));
            ResultSet rs = stmt.executeQuery();
            try{
                if (rs.next())
                {
                    ret = new PollData();
                    ret.id = id;
                    ret.question = rs.getString(1);
                }
            }finally{
                rs.close();
            }
        } finally{
            stmt.close();
        }
        // An unknown question id gives null. vote() relies on this to skip the update.
        if (ret == null)
        {
            return null;
        }

        /* now get possible answers */
        stmt = con.prepareStatement(answerSql);
        try{
            stmt.setInt(1, Integer.parseInt(id));
            ResultSet rs = stmt.executeQuery();
            try{
                ArrayList al = new ArrayList();
                while (rs.next())
                {
                    PollAnswer pa = new PollAnswer();
                    // The answer id is kept as text and parsed back to an int in vote().
                    pa.id = "" + rs.getInt(1);
                    pa.answer = rs.getString(2);
                    pa.voteCnt = rs.getInt(3);
                    // The poll total is accumulated from the rows read, not stored separately.
                    ret.voteCnt += pa.voteCnt;
                    al.add(pa);
                }
                // Answer order follows the query's row order, so seq indexes depend on it. The
                // default SQL has no ORDER BY.
                ret.answers = (PollAnswer []) al.toArray(new PollAnswer[al.size()]);
            }finally{
                rs.close();
            }
        } finally{
            stmt.close();
        }
        
        updatePercentage(ret);
		return ret;
	}

	public void vote(Context ctx, String id, int seq) throws Exception
	{
        // The new count is the read count plus one, written back as an absolute value, so votes
        // read and write it one at a time.
        synchronized (SqlPollModel.class)
        {
        PollData pd = getPoll(ctx, id);
        if (pd != null && seq < pd.getAnswers().length)
        {
            int vc = pd.answers[seq].voteCnt;
            vc++;
            Connection con = ctx.getDefaultConnection();
            PreparedStatement stmt = con.prepareStatement(updateSql);
            try{
                // The parameter order must match updateSql: the count first, then the answer id.
                stmt.setInt(1, vc);
                stmt.setInt(2, Integer.parseInt(pd.answers[seq].id));
                stmt.executeUpdate();
            }finally{
                stmt.close();
            }
        }
        }
	}

    /**
     * Table POLL_ANSWER is used. The writer of this SQL must take care about
     * exactly selected columns
     * @return SQL used to selected poll's ansers.
     */
    public String getAnswerSql()
    {
        return answerSql;
    }
    
    /**
     * Table POLL_QUESTION is used
     * @return SQL used to get question in polls
     */
    public String getQuestionSql()
    {
        return questionSql;
    }
    
    /**
     * Table POLL_ANSWER is used
     * @return SQL used to update vote count for a poll question.
     */
    public String getUpdateSql()
    {
        return updateSql;
    }
    
    /**
     * Table POLL_ANSWER is used. The writer of this SQL must take care about
     * exactly selected columns
     */
    public void setAnswerSql(String answerSql)
    {
        this.answerSql = answerSql;
    }
    
    /**
     * Table POLL_QUESTION is used
     */
    public void setQuestionSql(String questionSql)
    {
        this.questionSql = questionSql;
    }
    
    /**
     * Table POLL_ANSWER is used.
     */
    public void setUpdateSql(String updateSql)
    {
        this.updateSql = updateSql;
    }
    
    /**
     * Facility, that is used for creating new database connection
     */
    public String getDatabaseFacility()
    {
        return databaseFacility;
    }
    
    /**
     * Sets name of facility used for creating new database connections.
     * Defautl value is org.quademex.wbeans.facility.default_db_connection
     */
    public void setDatabaseFacility(String databaseFacility)
    {
        this.databaseFacility = databaseFacility;
    }
}
