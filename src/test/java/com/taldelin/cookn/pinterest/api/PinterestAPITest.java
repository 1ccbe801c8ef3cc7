package com.taldelin.cookn.pinterest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldelin.cookn.StandIns;
import com.taldelin.cookn.pinterest.PinterestLimitExceedListener;
import com.taldelin.cookn.pinterest.PinterestUtil;
import com.taldelin.cookn.pinterest4j.Pin;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestAuthException;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestInvalidUserException;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestLimitExceedException;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.junit.BeforeClass;
import org.junit.Test;

public class PinterestAPITest {
	private static final String DINNERS = "weeknight-dinners";
	private final PinterestAPI api = new PinterestAPI("token-cookbook");

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	@Test
	public void boardsOfTheTokensAccountOverSeveralPages() throws Exception {
		List<PinterestAPIBoard> boards = api.getBoardsForUser("cookbook", true);
		assertTrue(boards.size() >= 5);
		assertEquals("Weeknight Dinners", boards.get(0).getName());
		assertEquals(StandIns.PINTEREST + "/cookbook/weeknight-dinners/", boards.get(0).getUrl());
		assertEquals(26, boards.get(0).getCounts().getPins());
		assertEquals("Breakfast", boards.get(4).getName());
		assertEquals("cookbook", boards.get(4).getUsername());
	}

	@Test
	public void boardsNeedTheTokensOwnUserAndAToken() throws Exception {
		try {
			api.getBoardsForUser("pinner", true);
			fail();
		} catch (PinterestInvalidUserException e) {
		}
		try {
			new PinterestAPI("").getBoardsForUser("cookbook", false);
			fail();
		} catch (PinterestAuthException e) {
		}
	}

	@Test
	public void sectionsAndCountsOfABoard() throws Exception {
		List<PinterestAPISection> sections = api.getSectionsForBoard("cookbook", api.getBoardsForUser("cookbook", false).get(0), false);
		assertEquals(2, sections.size());
		assertEquals("2001", sections.get(0).getId());
		assertEquals(26, api.getBoard("cookbook", DINNERS).getCounts().getPins());
	}

	@Test
	public void pinsOfABoardAndASection() throws Exception {
		List<PinterestAPIPin> pins = api.getPinsFromBoard("cookbook", StandIns.PINTEREST + "/cookbook/weeknight-dinners/");
		assertEquals(26, pins.size());
		assertEquals("Pad Thai", pins.get(0).getNote());
		assertEquals("Chicken Stir Fry", pins.get(25).getNote());
		PinterestAPISection section = new PinterestAPISection();
		section.setId("2001");
		assertEquals(6, api.getPinsFromSection("cookbook", section).size());
		// the feed is the newest pins, one page
		assertEquals("Pad Thai", api.getFeedPinsFromBoard("cookbook", DINNERS).get(0).getNote());
	}

	@Test
	public void pinsResumeFromAPage() throws Exception {
		String first = StandIns.get(StandIns.PINTEREST + "/v1/boards/cookbook/weeknight-dinners/pins/?access_token=token-cookbook");
		PinterestPage page = new Gson().fromJson(first, PinterestAPIPinBody.class).getPage();
		List<PinterestAPIPin> pins = api.getPinsFromBoard("cookbook", DINNERS, page);
		assertEquals(22, pins.size());
		assertEquals("Chicken Stir Fry", pins.get(21).getNote());
	}

	@Test
	public void limitExceededGivesThePageToResumeAndTheListenerStopsTheWait() throws Exception {
		PinterestAPI baker = new PinterestAPI("token-baker");
		for (int i = 0; i < StandIns.BUDGET - 2; i++)
			baker.getCurrentUser();
		try {
			baker.getPinsFromBoard("baker", "breads");
			fail();
		} catch (PinterestLimitExceedException e) {
			assertNotNull(e.getPage().getNext());
		}
		final int[] asked = new int[1];
		List<Pin> pins = PinterestUtil.getInstance().getPins("baker", "Breads", "token-baker", "/baker/breads/", "1201",
				new PinterestLimitExceedListener() {
					public int apiLimitExceeded() {
						asked[0]++;
						return 1;
					}
				});
		assertEquals(0, pins.size());
		assertEquals(1, asked[0]);
	}

	@Test
	public void createdBoardAndPinAreReadBack() throws Exception {
		PinterestNewBoard newBoard = new PinterestNewBoard();
		newBoard.setName("Grill & BBQ");
		newBoard.setDescription("Summer cooking");
		api.createBoard(newBoard);
		PinterestAPIBoard board = null;
		for (PinterestAPIBoard b : api.getBoardsForUser("cookbook", false))
			if (b.getName().equals("Grill & BBQ"))
				board = b;
		PinterestNewPin pin = new PinterestNewPin();
		pin.setBoard("cookbook/" + PinterestUtil.getInstance().getBoardIdFromUrl(board.getUrl()));
		pin.setNote("Smoked Ribs");
		pin.setLink("http://cookbook.example/recipes/ribs.html");
		pin.setImage_url("http://cookbook.example/images/ribs.jpg");
		api.addPin(pin);
		List<PinterestAPIPin> pins = api.getPinsFromBoard("cookbook", board.getUrl());
		assertEquals(1, pins.size());
		assertEquals("Smoked Ribs", pins.get(0).getNote());
		assertEquals("http://cookbook.example/recipes/ribs.html", pins.get(0).getLink());
	}

	@Test
	public void rejectedBoardAndPinAreReported() throws Exception {
		PinterestNewBoard soups = new PinterestNewBoard();
		soups.setName("Soups");
		soups.setDescription("Soups again");
		try {
			api.createBoard(soups);
			fail();
		} catch (HttpResponseException e) {
			assertEquals(409, e.getStatusCode());
		}
		PinterestNewPin pin = new PinterestNewPin();
		pin.setBoard("cookbook/no-such-board");
		pin.setNote("Smoked Ribs");
		pin.setLink("http://cookbook.example/recipes/ribs.html");
		pin.setImage_url("http://cookbook.example/images/ribs.jpg");
		try {
			api.addPin(pin);
			fail();
		} catch (HttpResponseException e) {
			assertEquals(404, e.getStatusCode());
		}
	}

	@Test
	public void currentUserIsTheTokensAccount() {
		assertEquals("cookbook", api.getCurrentUser().getUsername());
	}

	@Test
	public void importsPinsOfABoardAndASection() throws Exception {
		List<Pin> pins = PinterestUtil.getInstance().getPins("cookbook", "Soups", "token-cookbook", StandIns.PINTEREST + "/cookbook/soups/", "1002", null);
		assertEquals("Minestrone", pins.get(pins.size() - 2).getNote());
		assertEquals("http://cookbook.example/recipes/minestrone.html", pins.get(pins.size() - 2).getLink());
		assertNotNull(pins.get(0).getId());
		assertTrue(pins.get(0).getUrl().startsWith(StandIns.PINTEREST + "/pin/"));
		PinterestAPISection section = new PinterestAPISection();
		section.setId("2002");
		assertEquals(3, PinterestUtil.getInstance().getPins("cookbook", section, api, null).size());
	}
}
