/*
 * Holds one poll: its question, its answers, and a total that both models keep equal to the sum of
 * the answers' counts. It also carries a voteEnabled flag that PollView sets on each render.
 */
package org.quademex.wck.poll;

public class PollData
{
    protected Object decorator;
    
    protected String question;
    /**
     * AppctxPollModel adds one to it with each counted vote; SqlPollModel sums the answers.
     */
    protected int voteCnt;
    protected PollAnswer [] answers;
    protected String id;
    
	/**
     * @return array of poll answers
	 */
	public PollAnswer[] getAnswers()
	{
		return answers;
	}

	public String getQuestion()
	{
		return question;
	}

	public Object getDecorator()
	{
		return decorator;
	}

	public int getVoteCnt()
	{
		return voteCnt;
	}

	public void setAnswers(PollAnswer[] answers)
	{
		this.answers = answers;
	}

	public void setQuestion(String question)
	{
		this.question = question;
	}

	public void setDecorator(Object decorator)
	{
		this.decorator = decorator;
	}

	public void setVoteCnt(int voteCnt)
	{
		this.voteCnt = voteCnt;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

    /**
     * PollView sets it to true on each render and clears it when the request's poll cookie lists
     * its ident.
     */
    protected boolean voteEnabled;
    
    public boolean getVoteEnabled()
    {
        return voteEnabled;
    }
    
    public void setVoteEnabled(boolean voteEnabled)
    {
        this.voteEnabled = voteEnabled;
    }
}
