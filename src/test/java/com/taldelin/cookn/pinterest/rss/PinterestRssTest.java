package com.taldelin.cookn.pinterest.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldelin.cookn.StandIns;
import com.taldelin.cookn.core.support.FileSupport;
import com.taldelin.cookn.pinterest.api.PinterestAPI;
import com.taldelin.cookn.pinterest.api.PinterestNewPin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class PinterestRssTest {
	private final PinterestRss rss = PinterestRss.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	// A board as a line of the stored feed list
	private static String line(RssBoard b) {
		return b.getUsername() + "->" + b.getName() + "->" + b.getFeedId() + "->" + b.getDisplayname() + "->" + b.getDisplayOrder();
	}

	@Test
	public void defaultFeedsFollowPremiumAndPartner() {
		List<RssBoard> plain = rss.getDefaultFeeds(null, false);
		assertEquals(26, plain.size());
		assertEquals("cooknsoftware->Most Captured Recipe of the Day->->->0", line(plain.get(0)));
		assertEquals("cooknsoftware->Random Cook'n Recipe->->->1", line(plain.get(2)));
		assertEquals("gourmetlive->->feed->gourmetlive->24", line(plain.get(25)));
		List<RssBoard> campChef = rss.getDefaultFeeds("campchef", true);
		assertEquals(27, campChef.size());
		assertEquals("cooknsoftware->Cook'n Premium->cookn-premium->->1", line(campChef.get(2)));
		assertEquals("campchefmfr->->feed->campchefmfr->2", line(campChef.get(3)));
		assertEquals("cooknsoftware->Cook'n Daily->cookn-daily->->3", line(campChef.get(4)));
		List<RssBoard> selected = rss.getDefaultSelectedFeeds(true);
		assertEquals(29, selected.size());
		assertEquals("cooknsoftware->Random Cook'n Recipe->->->2", line(selected.get(3)));
		assertEquals("tiphero->->feed->TipHero Videos->10", line(selected.get(11)));
		assertEquals("epicurious->->feed->epicurious->14", line(selected.get(15)));
		List<RssBoard> videos = rss.getVideoBoards();
		assertEquals(4, videos.size());
		assertEquals("buzzfeedvideo->->tasty->BuzzFeed Videos->7", line(videos.get(2)));
	}

	@Test
	public void publicBoardsInDisplayOrder() throws Exception {
		List<RssBoard> boards = rss.getBoards("cookbook");
		assertEquals("cookbook->Weeknight Dinners->weeknight-dinners->cookbook->0", line(boards.get(0)));
		assertEquals("cookbook->Breakfast->breakfast->cookbook->4", line(boards.get(4)));
		try {
			rss.getBoards("nobody");
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void publicBoardsFromTheOlderPageAndTheResourceEndpoint() throws Exception {
		List<RssBoard> pinBoards = rss.getBoards("baker");
		assertEquals(2, pinBoards.size());
		assertEquals("baker->Cookies->cookies->baker->1", line(pinBoards.get(1)));
		List<RssBoard> resource = rss.getBoards("grandma");
		assertEquals(2, resource.size());
		assertEquals("grandma->Pies->pies->grandma->0", line(resource.get(0)));
	}

	@Test
	public void startupFeedsGiveTheFirstPinOfEachFeed() throws Exception {
		PinterestNewPin newPin = new PinterestNewPin();
		newPin.setBoard("cookbook/desserts");
		newPin.setNote("Lemon Bars");
		newPin.setLink(StandIns.PINTEREST + "/cookbook/");
		newPin.setImage_url(StandIns.PINTEREST + "/images/lemon-bars.jpg");
		new PinterestAPI("token-cookbook").addPin(newPin);
		final RssPin random = new RssPin();
		final List<String> calls = new ArrayList<String>();
		List<RssPin> pins = rss.getStartupFeeds("cookbook->Desserts->desserts->->0\n"
				+ "cooknsoftware->Random Cook'n Recipe->->->1\nnobody->->feed->nobody->2", new RssFeedListener() {
			public RssPin getRandomRecipe() {
				return random;
			}

			public void setWorked() {
				calls.add("worked");
			}

			public void completed() {
				calls.add("completed");
			}
		});
		assertEquals(2, pins.size());
		RssPin pin = pins.get(0);
		assertEquals("Lemon Bars", pin.getTitle());
		assertEquals("Lemon Bars", pin.getDescription());
		assertTrue(pin.getLink().startsWith(StandIns.PINTEREST + "/pin/"));
		assertEquals(StandIns.PINTEREST + "/images/lemon-bars.jpg", pin.getImage());
		assertEquals(StandIns.PINTEREST + "/cookbook/", pin.getSourceLink());
		assertEquals(StandIns.PINTEREST + "/favicon.ico", pin.getFaviconSource());
		assertSame(random, pins.get(1));
		assertEquals("[worked, worked, worked, completed]", calls.toString());
		assertTrue(FileSupport.getFeedFile("cookbook_desserts.rss").exists());
		assertTrue(rss.getStartupFeeds("null", null).isEmpty());
		assertTrue(rss.getStartupFeeds("", null).isEmpty());
	}
}
