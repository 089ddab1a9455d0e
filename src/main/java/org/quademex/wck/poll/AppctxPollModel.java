/*
 * Keeps polls in a HashMap stored as a servlet-context attribute, so every instance shares it.
 * Reads and votes lock that map. An unknown id creates and stores a default poll. Percentages are
 * recomputed from the vote totals on each read.
 */
package org.quademex.wck.poll;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.quademex.wbeans.Context;

public class AppctxPollModel implements PollModel
{
	private static final String KEY = "org.quademex.wck.poll.storage";
	private HashMap storage;

	protected Map getStorage(Context ctx)
	{
		// The map is cached per instance after the first lookup. It is shared with other instances
		// through the servlet context, so they look it up and use it under a lock.
		if (storage != null)
			return storage;
		ServletContext servletContext = ctx.getServletContext();
		synchronized (servletContext)
		{
		Object o = servletContext.getAttribute(KEY);
		if (o != null && o instanceof HashMap)
			storage = (HashMap) o;
		else
		{
			storage = new HashMap();
			servletContext.setAttribute(KEY, storage);
		}
		}
		return storage;
	}

	protected void updatePercentage(PollData pd)
	{
		int sum = pd.getVoteCnt();
		// With no votes there is nothing to divide by, so the earlier percentages are kept.
		if (sum <= 0)
			return;
		for (int i = 0; i < pd.getAnswers().length; i++)
		{
			PollAnswer a = pd.getAnswers()[i];
			// Integer division rounds down: 3 of 7 votes gives 100*3/7 = 42, so the shares may
			// total less than 100.
			a.setPercentage(100 * a.getVoteCnt() / sum);
		}
	}

	public PollData getPoll(Context ctx, String id)
	{
		// vote already holds this lock when it calls here, and Java locks are reentrant, so it
		// does not block.
		synchronized (getStorage(ctx))
		{
		PollData pd = (PollData) getStorage(ctx).get(id);
        if (pd == null)
        {
        	// A default poll with a fixed question and two answers is stored under the id, so
        	// later calls return the same object.
        	pd = new PollData();
        	pd.setQuestion("Nazdar");
        	pd.setAnswers(new PollAnswer[]{new PollAnswer(), new PollAnswer()});
        	pd.getAnswers()[0].setAnswer("V poho");
        	pd.getAnswers()[1].setAnswer("V prdeli");
        	getStorage(ctx).put(id, pd);
        }
        updatePercentage(pd);
		return pd;
		}
	}

	public void vote(Context ctx, String id, int seq)
	{
		synchronized (getStorage(ctx))
		{
		PollData pd = getPoll(ctx, id);
        // A seq past the last answer is ignored and no vote is counted.
        if (seq < pd.getAnswers().length)
        {
        	pd.setVoteCnt(pd.getVoteCnt() + 1);
        	PollAnswer pa = pd.getAnswers()[seq];
        	pa.setVoteCnt(pa.getVoteCnt() + 1);
        	updatePercentage(pd);
        }
		}
	}

}
