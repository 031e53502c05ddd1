/*
 * Carries the URL and optional credentials that RetrieveFeedTask reads; a null username makes the
 * task skip setting any credentials.
 */
package fr.fenvavio.anhds.graph.objects;

final class FeedRequest {
	private RSSFeedView feedView;

	public String url;

	public String username;
	public String password;

	public FeedRequest(RSSFeedView feedView, String url, String username, String password) {
	    this.feedView = feedView;
	    this.url = url;
	    this.username = username;
	    this.password = password;
	}
}
