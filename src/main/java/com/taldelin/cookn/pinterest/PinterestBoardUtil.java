/*
 * Logs into Pinterest with an HtmlUnit browser and scrapes the user's boards. After login it opens
 * the profile menu, follows the my-boards link and turns each board link on that page into a
 * UserBoard. Fixed sleeps wait for page scripts between steps. A rejected login throws
 * PinterestAuthException. A missing profile name or boards link prints the page and returns the
 * still-empty list, and HTTP and I/O errors are printed before the boards gathered so far are
 * returned.
 */
package com.taldelin.cookn.pinterest;

import com.taldelin.cookn.core.util.Timespan;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestAuthException;
import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class PinterestBoardUtil {

	
	/**
	 * Both credentials are trimmed. The username is set as the field's value attribute, while the
	 * password is typed as key input. An interrupted sleep propagates to the caller.
	 */
	public static List<UserBoard> getBoards(String username, String password) throws PinterestAuthException, InterruptedException
	{
		
		List<UserBoard> boards = new ArrayList<>();
		WebClient webClient = new WebClient(BrowserVersion.INTERNET_EXPLORER_10);
		webClient.getOptions().setThrowExceptionOnScriptError(false);

		HtmlPage page;
		try {
			page = webClient.getPage(PinterestUtil.SITE_URL + "/login/");
			
			Thread.sleep(Timespan.TEN_SECONDS.milliseconds());
			
			HtmlInput emailElement = page.getElementByName("username_or_email");
			emailElement.setAttribute("value", username.trim());
			HtmlInput passwordElement = page.getElementByName("password");
			passwordElement.type(password.trim());

			List<HtmlElement> elements =page.getBody().getElementsByTagName("button");
			for (HtmlElement element : elements) {
				String text =element.getTextContent();
				// The first button whose text reads log in, in any letter case, is clicked. With
				// no loginError div the loop ends; otherwise the div's text, or Login failed when
				// that text is blank, becomes the exception message.
				if(text!=null && text.trim().equalsIgnoreCase("log in"))
				{
					if(element instanceof HtmlButton)
					{
						page = element.click();
						List<HtmlElement> divs =page.getBody().getElementsByAttribute("div", "class", "loginError");
						if(divs.size() ==0)
						{
							break;
						}
						else
						{
							String msg = divs.get(0).getTextContent();
							if(msg.trim().isEmpty()) msg = "Login failed";
							throw new PinterestAuthException(msg);
						}

					}
				}
			}
			List<HtmlElement> spans =page.getBody().getElementsByAttribute("span", "class", "profileName");
			if(spans.isEmpty())
			{
				System.out.println(page.asText());
				return boards;
			}
			HtmlElement span=spans.get(0);
			page=span.click();
			
			Thread.sleep(Timespan.FIVE_SECONDS.milliseconds());

			List<HtmlElement> anchors = page.getBody().getElementsByAttribute("a", "class", "myBoards");
			// If the boards link is not there yet, the profile span is clicked once more and the
			// page is checked again after a second.
			if(anchors.isEmpty())
			{
				page=span.click();
				Thread.sleep(1000);
				anchors = page.getBody().getElementsByAttribute("a", "class", "myBoards");
				if(anchors.isEmpty())
				{
					System.out.println(page.asText());
					return boards;
				}
			}
			HtmlElement anchor=anchors.get(0);
			page=anchor.click();
			
			Thread.sleep(1000);
			
			List<HtmlElement> wrappers = page.getBody().getElementsByAttribute("a", "class", "boardLinkWrapper");
			// Anchors that getBoard cannot parse come back null and are skipped.
			for (HtmlElement wrapper : wrappers) {
				
				UserBoard board = getBoard(wrapper);
				if(board!=null) boards.add(board);
			}
		} catch (FailingHttpStatusCodeException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return boards;
	}
	
	/**
	 * Parses an href such as /cook/soups/ into username cook and board id soups, after trimming
	 * one leading and one trailing slash. An href with no inner slash, a non-anchor element or an
	 * anchor with no h3 yields null. The title is the first h3's trimmed text.
	 */
	private static UserBoard getBoard(HtmlElement wrapper) {

		 if(wrapper instanceof HtmlAnchor)
		 {
			 String href =wrapper.getAttribute("href");
			 if(href.startsWith("/")) href =href.substring(1,href.length());
			 if(href.endsWith("/")) href =href.substring(0,href.length()-1);
			 if(!href.contains("/")) return null;
			 String[] split =href.split("[/]");
			 String username = split[0];
			 String boardid = split[1];
			 
			List<HtmlElement> headings =wrapper.getElementsByTagName("h3");
			for (HtmlElement heading : headings) {
				String boardname=heading.getTextContent().trim();
				UserBoard board = new UserBoard();
				board.setBoardid(boardid);
				board.setTitle(boardname);
				board.setUsername(username);
				return board;
			}

		 }
		return null;
	}
}
