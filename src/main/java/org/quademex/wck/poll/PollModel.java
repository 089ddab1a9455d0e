package org.quademex.wck.poll;

import org.quademex.wbeans.Context;

public interface PollModel
{
	/** Every poll has a id that is used to get the poll */
	public PollData getPoll(Context ctx, String id) throws Exception;
	public void vote(Context ctx, String id, int seq) throws Exception;
}
