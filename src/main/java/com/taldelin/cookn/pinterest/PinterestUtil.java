/*
 * Fetches the pins of a Pinterest board or board section through PinterestAPI and turns them into
 * pinterest4j Pin objects. The public getPins methods check their inputs, hand off to private
 * retry loops that sleep an hour and try again whenever the API reports its limit is exceeded, and
 * then pass the result through convertPins. A PinterestLimitExceedListener can stop a loop early
 * by returning 1. Separate helpers extract a board id from a board URL, probe a user's profile
 * page over HTTP, and keep a cached RSS copy of a feed, detecting changes by byte comparison.
 */
package com.taldelin.cookn.pinterest;

import com.taldelin.cookn.core.support.FileSupport;
import com.taldelin.cookn.core.util.Timespan;
import com.taldelin.cookn.pinterest.api.PinterestAPI;
import com.taldelin.cookn.pinterest.api.PinterestAPIPin;
import com.taldelin.cookn.pinterest.api.PinterestAPISection;
import com.taldelin.cookn.pinterest.api.PinterestPage;
import com.taldelin.cookn.pinterest4j.Pin;
import com.taldelin.cookn.pinterest4j.core.api.LazyPin;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestAuthException;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestInvalidUserException;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestLimitExceedException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PinterestUtil 
{
	/**
	 * Read once, when the class loads, from the pinterest.url system property, with the public
	 * site as the default; isValidUser builds profile URLs from it.
	 */
	public static final String SITE_URL = System.getProperty("pinterest.url", "https://www.pinterest.com");
	private static PinterestUtil helper = null;

	private PinterestUtil()
	{
		
	}
	
	/**
	 * The instance is created lazily on the first call and reused afterwards.
	 */
	public static PinterestUtil getInstance()
	{
		if (helper == null)
		{
			helper = new PinterestUtil();
		}
		return helper;
	}
	
	/**
	 * Returns an empty list for a null or empty username or boardName. Only the last path segment
	 * of boardUrl is passed on as the board argument. An invalid user is rethrown, while any other
	 * exception, including one from a null boardUrl, is printed and ends in an empty list.
	 */
	public List<Pin> getPins(String username, String boardName, String authToken, String boardUrl, String boardUniqueId, PinterestLimitExceedListener listener) throws PinterestInvalidUserException
	{
		if (username == null || username.isEmpty())
		{
			return new ArrayList<Pin>();
		}
		if (boardName == null || boardName.isEmpty())
		{
			return new ArrayList<Pin>();
		}

		try 
		{
			String boardId = getBoardIdFromUrl(boardUrl);
			PinterestAPI api = new PinterestAPI(authToken);
			// The argument types (String, String) select the board-paging loop rather than either
			// section loop.
			List<PinterestAPIPin> _pins = getPins(api, username, boardId, listener);
			return convertPins(_pins);
		}
		catch (PinterestInvalidUserException e) 
		{
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return new ArrayList<Pin>();
	}	
	
	/**
	 * Only the username is checked; any exception other than an invalid user is printed and yields
	 * an empty list.
	 */
	public List<Pin> getPins(String username, PinterestAPISection section, PinterestAPI api, PinterestLimitExceedListener listener) throws PinterestInvalidUserException 
	{
		if (username == null || username.isEmpty())
		{
			return new ArrayList<Pin>();
		}
		
		try 
		{
			List<PinterestAPIPin> _pins = getPins(api, section, username, listener);
			return convertPins(_pins);
		}
		catch (PinterestInvalidUserException e) 
		{
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return new ArrayList<Pin>();
	}
	
	/**
	 * A request either adds all of its pins or none, so the loop runs until one call succeeds. On
	 * a limit error the listener may return 1, which stops the loop and returns what has been
	 * collected so far, which is empty. Any other value, or no listener, means an hour's sleep and
	 * a full retry. An interrupted sleep is ignored and retries at once.
	 */
	private List<PinterestAPIPin> getPins(PinterestAPI api, PinterestAPISection section, String username, PinterestLimitExceedListener listener) throws PinterestAuthException, PinterestInvalidUserException
	{
		List<PinterestAPIPin> pins = new ArrayList<PinterestAPIPin>();
		boolean process = true;
		while (process)
		{
			try 
			{
				List<PinterestAPIPin> _pins = api.getPinsFromSection(username, section); 
				pins.addAll(_pins);
				process = false;
			} 
			catch (PinterestLimitExceedException e) 
			{
				process = true;
				if (listener != null)
				{
					int value = listener.apiLimitExceeded();
					if (value == 1)
					{
						process = false;
						break;
					}
				}
				try 
				{
					Thread.sleep(Timespan.ONE_HOUR.milliseconds());
				} 
				catch (InterruptedException e1) 
				{
					
				}
			}
		}
		return pins;
	}	
	
	/**
	 * Works like the section loop, but keeps the page carried by each limit exception so the retry
	 * resumes from that page instead of from the start; the first call passes a null page.
	 */
	private List<PinterestAPIPin> getPins(PinterestAPI api, String username, String boardUrl, PinterestLimitExceedListener listener) throws PinterestAuthException, PinterestInvalidUserException
	{
		PinterestPage page = null;
		List<PinterestAPIPin> pins = new ArrayList<PinterestAPIPin>();
		boolean process = true;
		while (process)
		{
			try 
			{
				List<PinterestAPIPin> _pins = api.getPinsFromBoard(username, boardUrl, page); 
				pins.addAll(_pins);
				process = false;
			} 
			catch (PinterestLimitExceedException e) 
			{
				process = true;
				page = e.getPage();
				if (listener != null)
				{
					int value = listener.apiLimitExceeded();
					if (value == 1)
					{
						process = false;
						break;
					}
				}
				try 
				{
					Thread.sleep(Timespan.ONE_HOUR.milliseconds());
				} 
				catch (InterruptedException e1) 
				{
					
				}
			}
		}
		return pins;
	}
	
	/**
	 * Same loop as the section helper above; only the parameter order differs, which is how
	 * overload resolution tells the two apart.
	 */
	private List<PinterestAPIPin> getPins(PinterestAPI api, String username, PinterestAPISection section, PinterestLimitExceedListener listener) throws PinterestAuthException, PinterestInvalidUserException
	{
		List<PinterestAPIPin> pins = new ArrayList<PinterestAPIPin>();
		boolean process = true;
		while (process)
		{
			try 
			{
				List<PinterestAPIPin> _pins = api.getPinsFromSection(username, section); 
				pins.addAll(_pins);
				process = false;
			} 
			catch (PinterestLimitExceedException e) 
			{
				process = true;
				if (listener != null)
				{
					int value = listener.apiLimitExceeded();
					if (value == 1)
					{
						process = false;
						break;
					}
				}
				try 
				{
					Thread.sleep(Timespan.ONE_HOUR.milliseconds());
				} 
				catch (InterruptedException e1) 
				{
					
				}
			}
		}
		return pins;
	}
	
	// Returns the downloaded file
	// Returns null if there are no changes to existing file or on error
	private File downloadFile(String url, String username, String _boardId, boolean apiPins)
	{
		// The workspace folder is created first, and failing that, the method returns null before
		// any download.
		File rssFolder = FileSupport.getWorkspaceFile("pin_rss");
		if (!rssFolder.exists())
		{
			try 
			{
				FileUtils.forceMkdir(rssFolder);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return null;
			}
		}
		
		try 
		{
			String rssFileUrl = url;
			// The main, temporary and old copies share the prefix username_boardId, so each board
			// keeps its own set of files.
			File rssFile = FileSupport.getPinterestFile(username + "_" + _boardId + ".rss");
			File rssDirtyFile = FileSupport.getPinterestFile(username + "_" + _boardId + "tmp.rss");
			if (rssDirtyFile.exists())
			{
				rssDirtyFile.delete();
			}
			if (rssFile.exists())
			{
				File rssFileNew = FileSupport.getPinterestFile(username + "_" + _boardId + "old.rss");
				// The fresh feed goes into the old-named file with a 1,000,000 ms timeout, so the
				// existing main copy can be compared byte for byte.
				saveFile(new URL(rssFileUrl), rssFileNew, 1000000);
				
				// When nothing changed, the fresh copy takes the main file's place and null tells
				// the caller there is nothing new.
				if (FileUtils.contentEquals(rssFile, rssFileNew))
				{
					rssFile.delete();
					rssFileNew.renameTo(rssFile);
					System.out.println("No new pins for : " + rssFileUrl);
					// The rss feed has no new pins
					return null;
				}
				System.out.println("New pins found for : " + rssFileUrl);
				// The file has new changes
				// Replace the old file with the new file
				rssFile.delete();
				// On a change, the fresh copy becomes the temporary file; with apiPins it is
				// promoted to the main name, otherwise the temporary file is returned and no main
				// copy remains.
				rssFileNew.renameTo(rssDirtyFile);	
				if (apiPins)
				{
					rssDirtyFile.renameTo(rssFile);	
					return rssFile;
				}
				return rssDirtyFile;
			}
			else
			{
				// First download: connect and read timeouts are each 1,000,000 ms, and the copy
				// lands in the temporary name before being renamed to the main name.
				FileUtils.copyURLToFile(new URL(url), rssDirtyFile, 1000000, 1000000);
				rssDirtyFile.renameTo(rssFile);
				return rssFile;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Drops one trailing slash, then keeps the text after the last slash: ".../someuser/recipes/"
	 * becomes ".../someuser/recipes" and then "recipes". Input with no slash is returned
	 * unchanged.
	 */
	public String getBoardIdFromUrl(String url)
	{
		String rssFileUrl = url;
		if (url.endsWith("/"))
		{
			int index = url.lastIndexOf("/");
			if (index != -1)
			{
				rssFileUrl = url.substring(0, index);
			}
		}
		int index = rssFileUrl.lastIndexOf("/");
		if (index != -1)
		{
			rssFileUrl = rssFileUrl.substring(index + 1, rssFileUrl.length());
		}
		
		return rssFileUrl;
	}

	@SuppressWarnings("unused")
	private String getTextWithTag(Element el, String tagName)
	{
		// A null element or no matching tag yields an empty string; otherwise the text of the
		// first match from jsoup's getElementsByTag is returned.
		if (el == null)
		{
			return "";
		}
		Elements children = el.getElementsByTag(tagName);
		if (children != null && children.size() > 0)
		{
			for (Element child : children)
			{
				return child.text();
			}
		}
		return "";
	}

	/**
	 * Same lookup as above, but returns the named attribute of the first match, which jsoup gives
	 * as an empty string when the attribute is absent.
	 */
	private String getTextWithTag(Element el, String tagName, String attr)
	{
		if (el == null)
		{
			return "";
		}
		Elements children = el.getElementsByTag(tagName);
		if (children != null && children.size() > 0)
		{
			for (Element child : children)
			{
				return child.attr(attr);
			}
		}
		return "";
	}
	
	/**
	 * Keeps input order; each API pin becomes a LazyPin built from its URL and note, with link and
	 * id copied afterwards. Null or empty input gives a new empty list.
	 */
	public static List<Pin> convertPins(List<PinterestAPIPin> _pins)
	{
		List<Pin> pins = new ArrayList<Pin>();
		
		if (_pins == null || _pins.isEmpty())
		{
			return pins;
		}
		
		for (PinterestAPIPin _pin : _pins)
		{
			Pin pin = new LazyPin(_pin.getUrl(), _pin.getNote(), null);
			pin.setLink(_pin.getLink());
			pin.setId(_pin.getId());
			pins.add(pin);
		}
		
		return pins;
	}
	
	/**
	 * True only when a GET on SITE_URL plus "/" plus the name answers 200. Any other status, or a
	 * protocol or I/O error, gives false. The client is closed in every case, and a failure to
	 * close is ignored.
	 */
	public static boolean isValidUser(String userName)
	{
		if (userName == null || userName.isEmpty())
		{
			return false;
		}
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		String url = SITE_URL + "/" + userName; 
		
        try 
        {
        	HttpResponse response = httpClient.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != 200) 
            {
                return false;
            }
        } 
        catch (ClientProtocolException e) 
        {
            return false;
        }
        catch (IOException e) 
        {
            return false;
        }  
        finally
        {
			try {
				httpClient.close();
			} catch (IOException e) {
			}
        }
        return true;
    }
	
	/**
	 * Sends a GET with a desktop browser User-Agent and applies one timeout, in milliseconds, to
	 * the socket, the connection and the pool request.
	 */
	private static boolean saveFile(URL imgURL, File file, int timeOut)
	 {
	  boolean isSucceed = true;
	  CloseableHttpClient httpClient = HttpClients.createDefault();
	  HttpGet httpGet = new HttpGet(imgURL.toString());
	  
	  httpGet.addHeader("User-Agent",
	    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.11 Safari/537.36");
	  // Apply the same timeout to socket, connect and connection request
	  RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(timeOut).setConnectTimeout(timeOut).setConnectionRequestTimeout(timeOut).build();
	  
	  httpGet.setConfig(requestConfig);

	  try 
	  {
	   // Write the response body into the given file
	   CloseableHttpResponse httpResponse = httpClient.execute(httpGet);
	   HttpEntity imageEntity = httpResponse.getEntity(); 
	   // Whatever body arrives is written, whatever the status code; with no entity the file is
	   // left untouched and the method still reports success.
	   if (imageEntity != null) 
	   {
	    FileUtils.copyInputStreamToFile(imageEntity.getContent(), file);
	   }
	  } 
	  catch (IOException e) 
	  {
	   // Only an I/O failure during the request or the write makes the result false.
	   isSucceed = false;
	  }
	  // release httpClient resource
	  httpGet.releaseConnection();
	  return isSucceed;
	 }
}
