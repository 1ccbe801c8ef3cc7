/*
 * Manual console run of the Pinterest pin flow with fixed inputs. It loads the login page with a
 * pin-creation path as the next parameter, fills in the login form, clicks Log in, collects board
 * names from the first list on the page, picks one, selects it in the board dropdown and clicks
 * Pin it. Each page's text is printed along the way. It mirrors PinitUtil.pinit, but has no
 * listener, and its errors are only printed.
 */
package com.taldelin.cookn.pinit;

import com.taldelin.cookn.pinterest.PinterestUtil;
import com.taldelin.cookn.pinterest.rss.RssBoard;
import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PinItUtilTest {

	
	private static void pin() throws UnsupportedEncodingException {

		
		// The whole create path, query string included, is URL-encoded so that it travels as one
		// value of next and its own & and = characters are not split off.
		String URL=PinterestUtil.SITE_URL+"/login/?next="+URLEncoder.encode("/pin/create/extension/?media=http://cookbook.example/PinterestRecipes/1020_223942103.jpg&description=Test&title=Ultra Loaded Potatoes&url=http://cookbook.example/PinterestRecipes/1020_223942103.html", "UTF-8");
		
		
		String username ="pinner@mail.example";
		String pwd ="PASSWORD_PLACEHOLDER";
		WebClient webClient = new WebClient(BrowserVersion.FIREFOX_17);
		webClient.getOptions().setThrowExceptionOnScriptError(false);

		HtmlPage page;
		try {
			page = webClient.getPage(URL);
			HtmlInput emailElement = page.getElementByName("username_or_email");
			// The values are set as attributes rather than typed, so no key events fire on the
			// login fields.
			emailElement.setAttribute("value", username);
			HtmlInput passwordElement = page.getElementByName("password");
			passwordElement.setAttribute("value", pwd);

			List<HtmlElement> elements =page.getBody().getElementsByTagName("button");
			for (HtmlElement element : elements) {
				String text =element.getTextContent();
				// Text is trimmed, so only a button whose content is exactly Log in matches. A
				// loginError div after the click prints its message and ends the run.
				if(text.trim().equals("Log in"))
				{
					if(element instanceof HtmlButton)
					{
						page = element.click();
						System.out.println(page.asText());
						List<HtmlElement> divs =page.getBody().getElementsByAttribute("div", "class", "loginError");
						if(divs.size() !=0)
						{
							System.out.println(divs.get(0).getTextContent());
							System.out.println("Login failed");
							return ;
						}

					}
				}
			}
			List<HtmlElement> uls =page.getBody().getElementsByTagName("ul");
			List<RssBoard> boards = new ArrayList<>();
			// Only the first ul is read, because of the break below. Entries containing Create or
			// Description are skipped, and each remaining trimmed name becomes a board built from
			// that name alone.
			for (HtmlElement ul : uls) {
				List<HtmlElement> lis =ul.getElementsByTagName("li");
				System.out.println(lis.size());
				for (HtmlElement li : lis) {
					String name =li.getTextContent().trim();
					if(name.contains("Create") || name.contains("Description"))
					{
						continue;
					}
					RssBoard board = new RssBoard("", name, "", name);
					boards.add(board);
					System.out.println(board.getDisplayname());
				}
				break;
			}
			// Now select one board and click Pin it button
			
			RssBoard selectedboard =boards.get(4);
			// The fifth collected board is the target. Only the first downArrow span is clicked,
			// and within the first list on the resulting page, the entry whose trimmed text equals
			// the board's display name is clicked.
			List<HtmlElement> spans =page.getBody().getElementsByAttribute("span", "class", "downArrow");
			for (HtmlElement span : spans) {
				page = span.click();

				uls =page.getBody().getElementsByTagName("ul");
				for (HtmlElement ul : uls) 
				{
					List<HtmlElement> lis =ul.getElementsByTagName("li");
					for (HtmlElement li : lis) 
					{
						if(li.getTextContent().trim().equals(selectedboard.getDisplayname()))
						{
							page= li.click();
							System.out.println(page.asText());
							break;
						}
					}
					break;
				}
				break;
			}
			
			
			
			List<HtmlElement> btnelements =page.getBody().getElementsByTagName("button");
			// The first HtmlButton whose trimmed text is Pin it submits the pin, and the resulting
			// page is printed.
			for (HtmlElement btnelement : btnelements) {
				String text =btnelement.getTextContent();
				if(text.trim().equals("Pin it"))
				{
					if(btnelement instanceof HtmlButton)
					{
						page = btnelement.click();
						System.out.println(page.asText());
						break;
					}
				}
			}
		} catch (FailingHttpStatusCodeException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


	}
	
	/**
	 * Entry point; an encoding failure while building the start URL is printed.
	 */
	public static void main(String[] args) {
		try {
			pin();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
