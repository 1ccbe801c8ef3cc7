// How the recipe program's front end uses this library: an account's boards through the REST API,
// the pins of one board imported, then the user's public boards. The README shows how to run it.
import com.taldelin.cookn.pinterest.PinterestLimitExceedListener;
import com.taldelin.cookn.pinterest.PinterestUtil;
import com.taldelin.cookn.pinterest.api.PinterestAPI;
import com.taldelin.cookn.pinterest.api.PinterestAPIBoard;
import com.taldelin.cookn.pinterest.rss.PinterestRss;
import com.taldelin.cookn.pinterest.rss.RssBoard;
import com.taldelin.cookn.pinterest4j.Pin;

import java.util.List;

public class Example {

	public static void main(String[] args) throws Exception {
		String username = args.length > 0 ? args[0] : "cookbook";
		String token = args.length > 1 ? args[1] : "token-cookbook";

		List<PinterestAPIBoard> boards = new PinterestAPI(token).getBoardsForUser(username, true);
		for (PinterestAPIBoard board : boards)
			System.out.println("Board: " + board.getName() + " (" + board.getCounts().getPins() + " pins) " + board.getUrl());

		PinterestAPIBoard board = boards.get(0);
		List<Pin> pins = PinterestUtil.getInstance().getPins(username, board.getName(), token, board.getUrl(), board.getId(),
				new PinterestLimitExceedListener() {
					public int apiLimitExceeded() {
						System.out.println("The rate limit is reached: stopping.");
						return 1;
					}
				});
		System.out.println(pins.size() + " pins imported from " + board.getName() + ":");
		for (Pin pin : pins)
			System.out.println("  " + pin.getNote() + " -> " + pin.getLink());

		for (RssBoard rssBoard : PinterestRss.getInstance().getBoards(username))
			System.out.println("Public board " + rssBoard.getDisplayOrder() + ": " + rssBoard.getName());
	}
}
