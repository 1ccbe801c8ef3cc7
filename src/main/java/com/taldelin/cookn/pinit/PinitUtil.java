/*
 * Posts a pin to Pinterest by driving an HtmlUnit browser. The pin's media, description, title and
 * link are packed into a create path, which is passed as the login page's next parameter. After
 * login, the board names from the page's first list go to the listener, which picks one. That
 * board is chosen in the dropdown and Pin it is clicked. A missing board or button becomes a
 * PinitException, and that, like an HTTP or I/O error, is reported through listener.failed.
 */
package com.taldelin.cookn.pinit;

import com.taldelin.cookn.pinterest.PinterestUtil;
import com.taldelin.cookn.pinterest.api.PinterestBoard;
import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PinitUtil {

	
	public void pinit(Pinit model, PintItListener listener)
	{
		HtmlPage page=null;
		try {
			// Each field is encoded on its own; the whole path is then encoded again when placed
			// in next, so its & and = stay inside that single parameter.
			String next = "/pin/create/extension/?media=" + URLEncoder.encode(model.getMedia(), "UTF-8")
					+ "&description=" + URLEncoder.encode(model.getDescription(), "UTF-8")
					+ "&title=" + URLEncoder.encode(model.getTitle(), "UTF-8")
					+ "&url=" + URLEncoder.encode(model.getUrl(), "UTF-8");
			WebClient webClient = new WebClient(BrowserVersion.FIREFOX_17);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			page = webClient.getPage(PinterestUtil.SITE_URL + "/login/?next=" + URLEncoder.encode(next, "UTF-8"));

			// Progress is reported in steps of 1: after the login page loads, after a successful
			// login and once the pin is submitted.
			if(listener!=null) listener.markProgress(1);

			HtmlInput emailElement = page.getElementByName("username_or_email");
			emailElement.setAttribute("value", model.getUsername());
			HtmlInput passwordElement = page.getElementByName("password");
			passwordElement.setAttribute("value", model.getPassword());
			page = clickButton(page, "Log in");
			List<HtmlElement> divs =page.getBody().getElementsByAttribute("div", "class", "loginError");
			// A loginError div means the credentials were rejected. loginFailed fires before the
			// exception, so the listener also receives failed with the div's trimmed text.
			if(divs.size() !=0)
			{
				if(listener!=null) listener.loginFailed();

				throw new PinitException("Login failed. " + divs.get(0).getTextContent().trim());
			}

			if(listener!=null) listener.markProgress(1);

			List<PinterestBoard> boards = new ArrayList<PinterestBoard>();
			for (HtmlElement li : firstList(page)) {
				String name =li.getTextContent().trim();
				// Entries containing Create or Description are skipped. Names are trimmed text, so
				// they compare equal to the dropdown entries matched below.
				if(name.contains("Create") || name.contains("Description"))
				{
					continue;
				}
				PinterestBoard board = new PinterestBoard();
				board.setName(name);
				boards.add(board);
			}
			// Without a listener there is no board, and the run fails with No board selected.
			PinterestBoard selectedboard = listener!=null ? listener.selectBoard(boards) : null;
			if(selectedboard==null)
			{
				throw new PinitException("No board selected.");
			}

			boolean chosen = false;
			// Only the first downArrow span is used, since the loop breaks after one pass. chosen
			// stays false if no span exists or no entry matches the board's name.
			for (HtmlElement span : page.getBody().getElementsByAttribute("span", "class", "downArrow")) {
				page = span.click();
				for (HtmlElement li : firstList(page)) {
					if(li.getTextContent().trim().equals(selectedboard.getName()))
					{
						page = li.click();
						chosen = true;
						break;
					}
				}
				break;
			}
			if(!chosen)
			{
				throw new PinitException("Board " + selectedboard.getName() + " not found.");
			}
			// The returned page is not needed, but a missing Pin it button still throws and is
			// reported as a failure.
			clickButton(page, "Pin it");

			if(listener!=null) listener.markProgress(1);
			if(listener!=null) listener.completed();
		} catch (FailingHttpStatusCodeException | IOException | PinitException ex) {
			ex.printStackTrace();
			if(listener!=null) listener.failed(ex.getMessage());
		}
	}

	/**
	 * Clicks the first HtmlButton whose trimmed text equals text exactly and returns the resulting
	 * page; if no button matches, it throws a PinitException naming the text.
	 */
	private HtmlPage clickButton(HtmlPage page, String text) throws IOException, PinitException
	{
		for (HtmlElement element : page.getBody().getElementsByTagName("button")) {
			if(element instanceof HtmlButton && element.getTextContent().trim().equals(text))
			{
				return element.click();
			}
		}
		throw new PinitException("No " + text + " button on the page.");
	}

	// The entries of the page's first list
	private List<HtmlElement> firstList(HtmlPage page)
	{
		List<HtmlElement> uls =page.getBody().getElementsByTagName("ul");
		// A page with no ul yields an empty list, so the callers' loops run zero times.
		if(uls.isEmpty())
		{
			return new ArrayList<HtmlElement>();
		}
		return uls.get(0).getElementsByTagName("li");
	}
}
