package org.quademex.wck.poll;

/**
 * Holds one answer's text and vote count, and the whole-number percentage of the poll total that
 * the poll models fill in.
 */
public class PollAnswer
{
    Object decorator;
    int voteCnt;
    String answer;
    int percentage;
    String id;

	public String getAnswer()
	{
		return answer;
	}

	public int getPercentage()
	{
		return percentage;
	}

	public Object getDecorator()
	{
		return decorator;
	}

	public int getVoteCnt()
	{
		return voteCnt;
	}

	public void setAnswer(String answer)
	{
		this.answer = answer;
	}

	public void setPercentage(int percentage)
	{
		this.percentage = percentage;
	}

	public void setTheme(Object decorator)
	{
		this.decorator = decorator;
	}

	public void setVoteCnt(int voteCnt)
	{
		this.voteCnt = voteCnt;
	}

}
