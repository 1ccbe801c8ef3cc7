/*
 * Wraps Pinterest's v1 REST endpoints for one access token: reading the token's boards, board
 * sections, pins and user, and creating boards and pins. Each call builds a URL from API_URL plus
 * the token, runs it on a new DefaultHttpClient and maps the JSON body onto the small model
 * classes with Gson or the project's JsonObject. List reads follow page.next links until none
 * remains. They call verifyApiLmit after every response, so an exhausted rate limit surfaces as
 * PinterestLimitExceedException. Pin reads attach the last page reached, so a caller can resume
 * through the three-argument getPinsFromBoard. The token is the only state the calls share.
 */
package com.taldelin.cookn.pinterest.api;

import com.taldelin.cookn.core.json.JsonObject;
import com.taldelin.cookn.pinterest.PinterestUtil;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestAuthException;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestInvalidUserException;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestLimitExceedException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PinterestAPI {
	/**
	 * Read once when the class loads, so setting the pinterest.api.url system property later has
	 * no effect; every request path is appended to it.
	 */
	private static final String API_URL = System.getProperty("pinterest.api.url", "https://api.pinterest.com");
	/**
	 * getBoardsForUser, getSectionsForBoard, getBoard and the pin readers other than the paged
	 * getPinsFromBoard throw PinterestAuthException when this is null or empty; the no-argument
	 * constructor leaves it empty.
	 */
	private String accessToken = "";
	String url;

	public PinterestAPI() {

	}

	public PinterestAPI(String accessToken) {
		this.accessToken = accessToken;
	}

	public List<PinterestAPIBoard> getBoardsForUser(String username, boolean validateUser)
			throws PinterestAuthException, PinterestLimitExceedException, PinterestInvalidUserException {
		// The token is checked before the username, so a missing token fails even when the
		// username is empty.
		if (accessToken == null || accessToken.isEmpty())
			throw new PinterestAuthException("");
		if (username == null || username.isEmpty())
			return new ArrayList<PinterestAPIBoard>();

		// validateUser adds one /v1/me request before any board is fetched.
		if (validateUser && !userMatches(username))
			throw new PinterestInvalidUserException("Username does not match.");

		try {
			List<PinterestAPIBoard> boards = new ArrayList<PinterestAPIBoard>();
			HttpClient httpClient = new DefaultHttpClient();
			String url = API_URL + "/v1/me/boards?fields=id,name,url,description,created_at,counts&access_token="
					+ accessToken;
			while (url != null) {
				HttpResponse response = httpClient.execute(new HttpGet(url));
				// Runs before the body is read, so a response reporting zero remaining calls is
				// not parsed, and its exception goes past the generic catch below.
				verifyApiLmit(response);
				ResponseHandler<String> handler = new BasicResponseHandler();
				String jsonString = handler.handleResponse(response);

				Gson gson = new GsonBuilder().create();

				PinterestAPIBoardBody model = gson.fromJson(jsonString, PinterestAPIBoardBody.class);
				for (PinterestAPIBoard board : model.getData()) {
					board.setUsername(username);
					boards.add(board);
					getSectionsForBoard(username, board, false);
				}

				// Cleared first so that a body with no page or no page.next ends the loop;
				// otherwise the next URL from the response is requested as-is.
				url = null;
				if (model.getPage() != null && model.getPage().getNext() != null) {
					url = model.getPage().getNext();
				}
			}

			return boards;
		} catch (PinterestLimitExceedException pe) {
			throw pe;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<PinterestAPIBoard>();
	}

	public List<PinterestAPISection> getSectionsForBoard(String username, PinterestAPIBoard board, boolean validateUser)
			throws PinterestAuthException, PinterestLimitExceedException, PinterestInvalidUserException {
		if (accessToken == null || accessToken.isEmpty())
			throw new PinterestAuthException("");
		if (username == null || username.isEmpty())
			return new ArrayList<PinterestAPISection>();

		if (validateUser && !userMatches(username))
			throw new PinterestInvalidUserException("Username does not match.");

		try {
			List<PinterestAPISection> sections = new ArrayList<PinterestAPISection>();
			HttpClient httpClient = new DefaultHttpClient();
			String url = API_URL + "/v1/board/" + board.getId()
					+ "/sections?fields=id,title&access_token=" + accessToken;
			while (url != null) {
				HttpResponse response = httpClient.execute(new HttpGet(url));
				verifyApiLmit(response);
				ResponseHandler<String> handler = new BasicResponseHandler();
				String jsonString = handler.handleResponse(response);

				Gson gson = new GsonBuilder().create();

				PinterestAPISectionBody model = gson.fromJson(jsonString, PinterestAPISectionBody.class);

				// The data entries of the sections response are deserialized as plain strings, not
				// as objects.
				for (String sectionString : model.getData()) {

					// Keeps only the digits of each entry as the id, e.g. "ab-12c3" becomes "123";
					// an entry with no digits gives an id of length zero.
					String sectionId = sectionString.replaceAll("[^0-9]", "");

					PinterestAPISection section = new PinterestAPISection();
					section.setId(sectionId);
					section.setUsername(username);
					// Each section points back to the board object that was passed in.
					section.setBoard(board);

					sections.add(section);
				}

				url = null;
				if (model.getPage() != null && model.getPage().getNext() != null) {
					url = model.getPage().getNext();
				}
			}

			return sections;
		} catch (PinterestLimitExceedException pe) {
			throw pe;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<PinterestAPISection>();
	}

	public PinterestAPIBoard getBoard(String username, String boardId) throws PinterestInvalidUserException,
			PinterestAuthException {
		// Unlike the list readers, this checks the username before the token, and an empty
		// username gives null rather than an empty result.
		if (username == null || username.isEmpty())
			return null;

		if (accessToken == null || accessToken.isEmpty())
			throw new PinterestAuthException();

		try {
			HttpClient httpClient = new DefaultHttpClient();
			// The path is /v1/boards/<URL-encoded username>/<boardId>, and fields=counts asks for
			// the counts block.
			String url = API_URL + "/v1/boards/"
					+ java.net.URLEncoder.encode(username) + "/" + boardId + "?access_token=" + accessToken
					+ "&fields=counts";
			HttpResponse response = httpClient.execute(new HttpGet(url));
			// PinterestLimitExceedException is not declared by this method, so a rate-limit
			// failure is caught below like any other error and yields null.
			verifyApiLmit(response);

			ResponseHandler<String> handler = new BasicResponseHandler();
			String jsonString = handler.handleResponse(response);

			JsonObject json = new JsonObject(jsonString);
			// A body without a data member gives null, as does any exception below.
			if (!json.has("data"))
				return null;

			Gson gson = new GsonBuilder().create();

			// The data member is turned back into a string so that Gson can map it onto
			// PinterestAPIBoard.
			PinterestAPIBoard board = gson.fromJson(json.getAsJsonObject("data").toString(), PinterestAPIBoard.class);

			return board;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public List<PinterestAPIPin> getPinsFromSection(String username, PinterestAPISection section)
			throws PinterestLimitExceedException, PinterestInvalidUserException, PinterestAuthException {
		if (username != null && !username.isEmpty()) {
			if (accessToken == null || accessToken.isEmpty())
				throw new PinterestAuthException();

			List<PinterestAPIPin> pins = new ArrayList<PinterestAPIPin>();
			// Holds the last page that had a next link; it stays null until a page has been read,
			// so a limit hit on the first request carries no resume point.
			PinterestPage page = null;

			try {
				HttpClient httpClient = new DefaultHttpClient();
				String url = API_URL + "/v1/board/sections/" + section.getId()
						+ "/pins/?access_token=" + accessToken + "&limit=100"
						+ "&fields=id,link,note,url,image,counts";
				while (url != null) {
					HttpResponse response = httpClient.execute(new HttpGet(url));
					verifyApiLmit(response);

					ResponseHandler<String> handler = new BasicResponseHandler();
					String jsonString = handler.handleResponse(response);

					Gson gson = new GsonBuilder().create();

					PinterestAPIPinBody pinterestPinsData = gson.fromJson(jsonString, PinterestAPIPinBody.class);
					for (PinterestAPIPin pinterestPin : pinterestPinsData.getData()) {
						pins.add(pinterestPin);
					}

					url = null;
					if (pinterestPinsData.getPage() != null && pinterestPinsData.getPage().getNext() != null) {
						url = pinterestPinsData.getPage().getNext();
						// Set only when a following page exists, so its next is the URL about to
						// be requested; e.g. a limit hit while fetching page 3 leaves page 2's
						// object here, whose next is page 3's URL.
						page = pinterestPinsData.getPage();
					}
				}

				return pins;
			} catch (PinterestLimitExceedException pe) {
				// Rethrown with page attached; passing it to the three-argument getPinsFromBoard
				// repeats exactly the request that hit the limit.
				throw new PinterestLimitExceedException(pe.getMessage(), page);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached after a failure other than the rate limit, returning the pins gathered from
			// earlier pages instead of an empty list.
			return pins;
		} else {
			return new ArrayList<PinterestAPIPin>();
		}
	}

	public List<PinterestAPIPin> getPinsFromBoard(String username, String boardUrl)
			throws PinterestLimitExceedException, PinterestInvalidUserException, PinterestAuthException {
		if (username != null && !username.isEmpty()) {
			if (accessToken == null || accessToken.isEmpty())
				throw new PinterestAuthException();

			List<PinterestAPIPin> pins = new ArrayList<PinterestAPIPin>();
			PinterestPage page = null;

			try {
				HttpClient httpClient = new DefaultHttpClient();
				String url = API_URL + "/v1/boards/"
						+ java.net.URLEncoder.encode(username) + "/"
						+ PinterestUtil.getInstance().getBoardIdFromUrl(boardUrl)
						+ "/pins/?access_token=" + accessToken + "&limit=100"
						+ "&fields=id,link,note,url,image,counts";
				// Same paging and resume rules as getPinsFromSection; only the first URL differs,
				// with the board id taken from boardUrl by PinterestUtil.
				while (url != null) {
					HttpResponse response = httpClient.execute(new HttpGet(url));
					verifyApiLmit(response);

					ResponseHandler<String> handler = new BasicResponseHandler();
					String jsonString = handler.handleResponse(response);

					Gson gson = new GsonBuilder().create();

					PinterestAPIPinBody pinterestPinsData = gson.fromJson(jsonString, PinterestAPIPinBody.class);
					for (PinterestAPIPin pinterestPin : pinterestPinsData.getData()) {
						pins.add(pinterestPin);
					}

					url = null;
					if (pinterestPinsData.getPage() != null && pinterestPinsData.getPage().getNext() != null) {
						url = pinterestPinsData.getPage().getNext();
						page = pinterestPinsData.getPage();
					}
				}

				return pins;
			} catch (PinterestLimitExceedException pe) {
				throw new PinterestLimitExceedException(pe.getMessage(), page);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return pins;
		} else {
			return new ArrayList<PinterestAPIPin>();
		}
	}

	public List<PinterestAPIPin> getFeedPinsFromBoard(String username, String boardUrl)
			throws PinterestLimitExceedException, PinterestInvalidUserException, PinterestAuthException {
		if (username != null && !username.isEmpty()) {
			if (accessToken == null || accessToken.isEmpty())
				throw new PinterestAuthException();

			List<PinterestAPIPin> pins = new ArrayList<PinterestAPIPin>();
			PinterestPage page = null;

			try {
				HttpClient httpClient = new DefaultHttpClient();
				// Makes a single request for the first 20 pins and adds the attribution and
				// metadata fields; no further pages are followed.
				String url = API_URL + "/v1/boards/"
						+ java.net.URLEncoder.encode(username)
						+ "/"
						+ PinterestUtil.getInstance().getBoardIdFromUrl(boardUrl)
						+ "/pins/?access_token=" + accessToken
						+ "&limit=20&fields=id,link,note,url,image,counts,attribution,metadata";

				HttpResponse response = httpClient.execute(new HttpGet(url));
				verifyApiLmit(response);

				ResponseHandler<String> handler = new BasicResponseHandler();
				String jsonString = handler.handleResponse(response);

				Gson gson = new GsonBuilder().create();

				PinterestAPIPinBody pinterestPinsData = gson.fromJson(jsonString, PinterestAPIPinBody.class);
				for (PinterestAPIPin pinterestPin : pinterestPinsData.getData()) {
					pins.add(pinterestPin);
				}

				return pins;
			} catch (PinterestLimitExceedException pe) {
				// page is never assigned in this method, so the exception carries null, and the
				// three-argument getPinsFromBoard treats null as a start from the first page.
				throw new PinterestLimitExceedException(pe.getMessage(), page);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return pins;
		} else {
			return new ArrayList<PinterestAPIPin>();
		}
	}

	// Returns true when the token's user matches the given username
	private boolean userMatches(String username) {
		// Asks /v1/me for only the username of the token's owner.
		HttpClient httpClient = new DefaultHttpClient();
		String url = API_URL + "/v1/me?access_token=" + accessToken +
				"&fields=username";

		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));
			ResponseHandler<String> handler = new BasicResponseHandler();
			// BasicResponseHandler throws HttpResponseException, a ClientProtocolException, for
			// any status of 300 or more, so error responses are printed below and end as false.
			String jsonString = handler.handleResponse(response);
			JsonObject object = new JsonObject(jsonString);
			if (object.has("data")) {
				JsonObject data = object.getAsJsonObject("data");
				if (data.has("username")) {
					String _username = data.getAsString("username", null);
					// Exact, case-sensitive comparison: "Cook" does not match "cook".
					if (_username != null && _username.equals(username))
						return true;
				} else
					return false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Malformed JSON and other errors also give false instead of propagating.
			return false;
		}

		// Also reached when data is missing or the usernames differ.
		return false;
	}

	public List<PinterestAPIPin> getPinsFromBoard(String username, String boardUrl, PinterestPage page)
			throws PinterestLimitExceedException, PinterestInvalidUserException, PinterestAuthException {
		// A null page means there is no resume point, so the whole board is read from its first
		// page.
		if (page == null)
			return getPinsFromBoard(username, boardUrl);

		// The token is not checked here; requests go straight to the next URL held in page.
		if (username == null || username.isEmpty())
			return new ArrayList<PinterestAPIPin>();

		List<PinterestAPIPin> pins = new ArrayList<PinterestAPIPin>();

		try {
			HttpClient httpClient = new DefaultHttpClient();
			String url = page.getNext();

			while (url != null) {
				HttpResponse response = httpClient.execute(new HttpGet(url));
				verifyApiLmit(response);

				ResponseHandler<String> handler = new BasicResponseHandler();
				String jsonString = handler.handleResponse(response);

				Gson gson = new GsonBuilder().create();

				PinterestAPIPinBody pinterestPinsData = gson.fromJson(jsonString, PinterestAPIPinBody.class);
				for (PinterestAPIPin pinterestPin : pinterestPinsData.getData()) {
					pins.add(pinterestPin);
				}

				url = null;
				if (pinterestPinsData.getPage() != null && pinterestPinsData.getPage().getNext() != null) {
					url = pinterestPinsData.getPage().getNext();
				}
			}

			return pins;
		} catch (PinterestLimitExceedException pe) {
			// Rethrown with the page that was passed in, not the latest page reached, so a retry
			// with it starts again at that page's next URL.
			throw new PinterestLimitExceedException(pe.getMessage(), page);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pins;
	}

	public void addPin(PinterestNewPin pin) throws Exception {
		// Prepare post parameters
		HttpPost post = new HttpPost(API_URL + "/v1/pins/?");
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("access_token", accessToken));
		postParameters.add(new BasicNameValuePair("board", pin.getBoard()));
		postParameters.add(new BasicNameValuePair("note", pin.getNote()));
		postParameters.add(new BasicNameValuePair("link", pin.getLink()));
		postParameters.add(new BasicNameValuePair("image_url", pin.getImage_url()));
		// The token and pin fields travel as a URL-encoded form body, not in the query string.
		post.setEntity(new UrlEncodedFormEntity(postParameters));

		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(post);

		// Read response
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent(), "UTF-8"));

		StringBuilder builder = new StringBuilder();
		// Lines are joined with '\n' and no trailing newline.
		for (String line = null; (line = rd.readLine()) != null;) {
			if (builder.length() > 0) {
				builder.append('\n');
			}
			builder.append(line);
		}

		String responseStr = builder.toString();
		// The body is printed to standard output whatever the status.
		System.out.println(responseStr);
		// Reading the body first lets the thrown HttpResponseException carry the server's text as
		// its message, unlike BasicResponseHandler.
		if (response.getStatusLine().getStatusCode() >= 300)
			throw new HttpResponseException(response.getStatusLine().getStatusCode(), responseStr);

	}

	public void createBoard(PinterestNewBoard board) throws IOException {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(API_URL + "/v1/boards/");
			builder.append("?access_token=" + accessToken);
			// Name and description go in the query string of the POST and are encoded with the
			// one-argument URLEncoder.encode, which uses the platform default charset; a null
			// value makes encode throw.
			builder.append("&name=" + java.net.URLEncoder.encode(board.getName()));
			builder.append("&description=" + java.net.URLEncoder.encode(board.getDescription()));

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(new HttpPost(builder.toString()));
			ResponseHandler<String> handler = new BasicResponseHandler();
			// Called only for its status check: a status of 300 or more throws
			// HttpResponseException, and the body is dropped.
			handler.handleResponse(response);

		} catch (Exception e) {
			e.printStackTrace();
			// This compiles under throws IOException because the try body throws only IOException
			// subclasses and unchecked exceptions, which Java's precise rethrow allows.
			throw e;
		}

	}

	public PinterestUser getCurrentUser() {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// Asks for the token owner's profile fields; this method checks neither the token nor
			// the rate limit.
			HttpResponse response = httpClient.execute(new HttpGet(API_URL + "/v1/me/?access_token="
					+ accessToken
					+ "&fields=id,username,first_name,last_name,bio,created_at,counts,image"));
			ResponseHandler<String> handler = new BasicResponseHandler();
			String jsonString = handler.handleResponse(response);

			Gson gson = new GsonBuilder().create();
			PinterestUserData pinterestUserData = gson.fromJson(jsonString, PinterestUserData.class);
			// Returns the data member, which is null if the body has none.
			return pinterestUserData.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, including an error status, gives an empty PinterestUser instead of
		// propagating.
		return new PinterestUser();
	}

	private void verifyApiLmit(HttpResponse response) throws PinterestLimitExceedException {
		// A response without this header is never treated as exhausted.
		Header[] headers = response.getHeaders("X-Ratelimit-Remaining");
		if (headers == null || headers.length == 0)
			return;

		for (Header header : headers) {
			String value = header.getValue();
			try {
				// Any header whose value parses to zero or less throws, e.g. "0" or "-1"; "25"
				// passes, and a non-numeric value such as "abc" is skipped by the catch.
				int limit = Integer.parseInt(value);
				if (limit <= 0)
					throw new PinterestLimitExceedException("");
			} catch (NumberFormatException e) {
			}
		}
	}
}
