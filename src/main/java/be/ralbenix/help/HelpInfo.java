package be.ralbenix.help;

import java.net.URL;

public class HelpInfo
{
  public String helpTitle;
  public URL helpURL;


  public HelpInfo(String title, String url)
  {
    helpTitle = title;
    // The path is resolved against the classpath; an unknown path leaves helpURL null.
    helpURL = getClass().getResource(url);
  }

  /**
  * toString returns the string to be used as the node label.
  */
  public String toString()
  {
    return helpTitle;
  }
}
