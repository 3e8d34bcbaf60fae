/*
 * Shows an article's comments in a paged list and lets the user post, reply to and report them. In
 * default mode, pages are fetched through ArticleService into a flat DataSource in which each
 * top-level comment is followed by its replies, and the adapter draws each row through bindView. A
 * reply runs in a second instance pushed in reply mode, which shows only the parent comment. After
 * posting, that instance leaves the new reply and its parent in static fields and pops back, and
 * the default screen's onResume inserts them via processReply. Posting and replying require a Rap
 * login, while reporting does not.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.miritix.Callback;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Article;
import com.miritix.services.Comment;
import com.miritix.services.CommentParam;
import com.miritix.services.CommentSourceType;
import com.miritix.services.EntityList;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.CmsApp;
import com.miritix.ui.DateFormatting;
import com.miritix.ui.FacebookLoginFrag;
import com.miritix.ui.R;
import com.miritix.ui.Rap;
import com.miritix.ui.services.AppService;
import com.miritix.ui.services.ArticleService;
import com.miritix.widgets.AdapterViewBinder;
import com.miritix.widgets.DataSource;
import com.miritix.widgets.DataSourceAdapter;
import com.miritix.widgets.ListDataSource;
import com.miritix.widgets.OnChanged;
import com.miritix.widgets.ResourceAdapterViewProxy;

import java.util.Date;

@Layout(name = "article_comments")
public class ArticleComments extends AsyncFeedbackFragment implements
		AdapterViewBinder<Comment>, Callback<EntityList<Comment>> {
	/**
	 * Reads and writes the fragment arguments; the article and comment travel as serialized
	 * strings, the mode as an int.
	 */
	public static class Builder extends
			Fragment.Builder<ArticleComments> {
		static final String KEY_ARTICLE = "article";
		static final String KEY_COMMENT = "comment";
		static final String KEY_MODE = "mode";

		public Builder() {
		}

		public Builder(Bundle args) {
			super(args);
		}

		public Article getArticle() {
			return App.deserialize(bundle.getString(KEY_ARTICLE), Article.class);
		}

		public Builder setArticle(Article article) {
			bundle.putString(KEY_ARTICLE, App.serialize(article));
			return this;
		}

		/**
		 * Returns null when no comment was set, as on a default-mode screen.
		 */
		public Comment comment() {
			return bundle.containsKey(KEY_COMMENT) ? App.deserialize(
					bundle.getString(KEY_COMMENT), Comment.class) : null;
		}

		public Builder comment(Comment comment) {
			bundle.putString(KEY_COMMENT, App.serialize(comment));
			return this;
		}

		/**
		 * Falls back to MODE_DEFAULT when no mode was stored.
		 */
		public int mode() {
			return bundle.getInt(KEY_MODE, MODE_DEFAULT);
		}

		public Builder mode(int mode) {
			bundle.putInt(KEY_MODE, mode);
			return this;
		}
	}

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_REPLY = 1;
	@InjectView
	ListView list;
	@InjectView
	ImageView postComment;
	@InjectView
	View addCommentPanel;
	@InjectView
	EditText commentBody;
	/**
	 * Flat row list: each top-level comment is followed by its replies, in the order onResult adds
	 * them.
	 */
	DataSource<Comment> dataSource = new ListDataSource<Comment>();
	/**
	 * Last page number received; the next fetch asks for currentPage + 1, so a fresh screen starts
	 * at page 1.
	 */
	int currentPage = 0;
	/**
	 * Cleared once a page comes back shorter than its page size, or at once in reply mode, so
	 * startLoading refuses further fetches.
	 */
	boolean hasMore = true;
	boolean loading = false;
	Builder _args;
	/**
	 * Static so the reply-mode instance can hand its posted reply, and the parent it answers, to
	 * the default instance it pops back to; processReply consumes and clears both.
	 */
	static Comment replyComment;
	static Comment replyParentComment;

	/**
	 * Lazily wraps the fragment arguments once and reuses that Builder afterwards.
	 */
	public Builder args() {
		if (_args == null) {
			_args = new Builder(getArguments());
		}
		return _args;
	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		// Rows are inflated from comment_list_item and filled by bindView on this fragment.
		list.setAdapter(new DataSourceAdapter(dataSource,
				new ResourceAdapterViewProxy(getActivity(),
						R.layout.comment_list_item, this)));
		App.log().debug(this, "view created mode: %s ", args().mode());
		// In default mode the send button posts a top-level comment; in reply mode it posts a
		// reply to the comment passed in the arguments.
		if (args().mode() == MODE_DEFAULT) {
			postComment.setOnClickListener(new AddCommentAction(null));
		} else {
			postComment
					.setOnClickListener(new ReplyCommentAction(args().comment()));
		}
		// Switches the feedback view between Empty and Hidden whenever the rows change.
		dataSource.addOnChangedListener(new OnChanged<DataSource<Comment>>() {

			@Override
			public void onChanged(DataSource<Comment> sender) {
				if (sender.data().size() == 0) {
					setState(AsyncFeedbackView.FeedbackState.Empty);
				} else {
					setState(AsyncFeedbackView.FeedbackState.Hidden);
				}
			}
		});
	}

	/**
	 * Comment that the last action was started for; it is kept across saved state together with
	 * selectedAction.
	 */
	Comment selectedComment;

	@Override
	public void debug(String format, Object... args) {
		// Prefixes each message with the mode, or with -1 when the arguments hold none.
		super.debug(getArguments().getInt(Builder.KEY_MODE, -1) + " " + format, args);
	}

	public void loadComments() {
		// A reply screen shows only the comment being answered and loads no further pages;
		// processReply then does nothing, because it skips reply mode.
		if (args().mode() == MODE_REPLY) {
			currentPage = 1;
			hasMore = false;
			dataSource.data().clear();
			dataSource.add(args().comment());
			onResults();
			processReply();
		} else {
			// startLoading guards against overlapping requests; results arrive in onResult or
			// onError, and both clear loading.
			if (startLoading()) {
				ArticleService.getComments(
						CmsApp.config().getSiteName(),
						args().getArticle().getArticleId(), currentPage + 1,
						this);
			}
		}
	}

	/**
	 * Refuses while a request is in flight or after a short page; otherwise marks loading, which
	 * onResult and onError clear.
	 */
	protected boolean startLoading() {
		boolean started = true;
		if (loading || !hasMore) {
			started = false;
		} else {
			loading = true;
		}
		return started;
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty list means the first visit; otherwise the rows are kept and any reply posted
		// from a pushed reply screen is merged in.
		if (dataSource.size() == 0) {
			loadComments();
		} else {
			setState(AsyncFeedbackView.FeedbackState.Hidden);
			processReply();
		}
	}

	/**
	 * Inserts a reply posted on a reply screen after the last existing reply of its parent. The
	 * loop counts rows up to the first row past the parent that is not one of its children.
	 * Example: with rows [A, P, r1, B] and parent P, A gives i=1; P sets found and gives i=2; r1
	 * is P's child, so i=3; B breaks with i still 3, and the reply goes in at 3, after r1. If P's
	 * group ends the list, i equals the size and the reply is appended. If P is not among the
	 * rows, parent and reply are both appended.
	 */
	public void processReply() {
		if (args().mode() != MODE_REPLY) {
			if (replyComment != null && replyParentComment != null) {
				try {
					int i = 0;
					boolean found = false;
					for (Comment c : dataSource.data()) {
						if (replyParentComment.getId().equals(c.getId())) {
							found = true;
						} else {
							if (found && !replyParentComment.getId().equals(c.getParentId())) {
								break;
							}
						}
						i++;
					}
					if (found) {
						if (i >= dataSource.size()) {
							dataSource.add(replyComment);
							list.smoothScrollToPosition(dataSource.data().size()-1);
						} else {
							dataSource.add(i, replyComment);
							list.smoothScrollToPosition(i);
						}
					} else {
						dataSource.data().add(replyParentComment);
						dataSource.data().add(replyComment);
						dataSource.fireChanged();
						list.smoothScrollToPosition(dataSource.data().size()-1);
					}
					// Clearing both fields keeps the same reply from being inserted again on the
					// next resume.
					replyComment = replyParentComment = null;
					// Rewrites the cached comment pages up to currentPage with the rows as now
					// shown, regrouped by topLevel.
					ArticleService.updateCommentCache(CmsApp.config().getSiteName(),
							args().getArticle().getArticleId(), currentPage, topLevel());
				} catch (Exception e) {
					App.log().warn(this,e);
				}
			}
		}
	}

	/**
	 * The shown rows as the comment pages hold them: top-level comments, each carrying the replies
	 * shown after it.
	 */
	java.util.ArrayList<Comment> topLevel() {
		java.util.ArrayList<Comment> top = new java.util.ArrayList<Comment>();
		for (Comment c : dataSource.data()) {
			// Rows with a parent id join the child list of the latest top-level row; each
			// top-level row first gets a fresh list, so children already attached by the server
			// are not added twice.
			if (StringUtils.isNotEmpty(c.getParentId())) {
				top.get(top.size() - 1).getChildComments().add(c);
			} else {
				c.setChildComments(new java.util.ArrayList<Comment>());
				top.add(c);
			}
		}
		return top;
	}

	@Override
	public void onResult(EntityList<Comment> result) {
		loading = false;
		currentPage = result.getPageNo();
		// A full page means more may follow: with a page size of 20, 20 entities keep hasMore set,
		// while 12 entities clear it.
		hasMore = result.getPageSize() == result.getEntities().size();
		// Children are flattened right after their parent, which is the order that processReply
		// and topLevel rely on.
		for (Comment c : result.getEntities()) {
			dataSource.data().add(c);
			if (c.getChildComments() != null) {
				for (Comment child : c.getChildComments()) {
					dataSource.data().add(child);
				}
			}
		}

		dataSource.fireChanged();
		if (result.getEntities().size() > 0) {
			onResults();
		} else {
			onNoResults("No comments available");
		}
	}

	@Override
	public void onError(Throwable error) {
		// Clears the in-flight flag so that a later loadComments can retry.
		loading = false;
		super.onError(error);
	}

	@Override
	public void bindView(int index, View view, Comment item) {

		boolean isReply = StringUtils.isNotEmpty(item.getParentId());
		boolean isDefaultMode = args().mode() == MODE_DEFAULT;
		// Replies are indented 25dp in default mode; every other row, and all rows on a reply
		// screen, use 10dp.
		int replyIndent = isReply && isDefaultMode ? 25 : 10;
		ViewBinder vb = new ViewBinder(view)
				.text(R.id.body, item.getBody())
				.text(R.id.name, item.getAuthor())
				.text(R.id.date,
						DateFormatting.timeAgo(item.getCreationDate()))
				.image(R.id.image, item.getProfilePic())
				.visibility(R.id.comment_reply, !isReply && isDefaultMode)
				.padd(Units.dp(replyIndent), 0, Units.dp(10), 0)
				.onClick(R.id.comment_report, new ReportCommentAction(item));
		// Only top-level rows get a reply handler, matching the reply button, which is visible
		// only for them in default mode.
		if (!isReply) {
			vb.onClick(R.id.comment_reply, new ReplyCommentAction(item));
		}
	}

	/**
	 * Remembers the comment and action, then calls cb at once when the user is already logged in;
	 * otherwise it shows the Facebook login dialog with cb as its callback.
	 */
	public void auth(String action, Comment comment, Callback<Rap.RapUser> cb) {
		this.selectedComment = comment;
		this.selectedAction = action;
		if (Rap.isLoggedIn()) {
			cb.onResult(Rap.token());
		} else {
			new FacebookLoginFrag.Builder().build()
					.setCallback(cb).show(getFragmentManager(), "fbauth");
		}
	}

	private static final String KEY_SEL_ACTION = "selAction";
	String selectedAction = null;
	private static final String KEY_SEL_COMMENT = "selComment";

	@Override
	public void onSaveInstanceState(Bundle b) {
		// The selected action and comment survive recreation; onCreate reads them back.
		b.putString(KEY_SEL_ACTION, selectedAction);
		b.putString(KEY_SEL_COMMENT, App.serialize(selectedComment));
		super.onSaveInstanceState(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			selectedAction = savedInstanceState.getString(KEY_SEL_ACTION);
			String json = savedInstanceState.getString(KEY_SEL_COMMENT);
			// A stored comment that fails to deserialize is only printed, leaving selectedComment
			// null.
			if (StringUtils.isNotEmpty(json)) {
				try {
					selectedComment = App.deserialize(json, Comment.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		// When rows are already shown, loading feedback is laid over the list instead of replacing
		// it.
		return list.getAdapter() != null && list.getAdapter().getCount() > 0;
	}

	/**
	 * Builds a comment from the text field and the logged-in Rap user and posts it; cb runs only
	 * on success, after the row is inserted locally. It needs a logged-in user, which the Action
	 * auth step ensures before calling.
	 */
	public void postComment(final Comment parent, final AppService.SimpleCallback<Comment> cb) {
		final Comment newComment = new Comment();
		newComment.setAppName(App.config().appName());
		newComment.setBody(commentBody.getText().toString());
		newComment.setCreationDate(DateFormatting.serverDate(new Date()));
		newComment.setAuthor(Rap.token().getUsername());
		newComment.setRapUserId(Rap.token().getRapToken());
		newComment.setSource(CommentSourceType.Mobile);
		newComment.setDislikes(0);
		newComment.setLikes(0);
		newComment.setProfileType(0);
		newComment.setRating(0);
		newComment.setStatus(0);
		newComment.setProfilePic("https://graph.facebook.com/me/picture");
		// A null parent posts a top-level comment with no parent id.
		if (parent != null) {
			App.log().info(this,"its a reply...");
			newComment.setParentId(parent.getId());
		}
		ArticleService.articleSvc().PostComment(
				CmsApp.config().getSiteName(),
				args().getArticle().getArticleId(), newComment, new AppService.SimpleCallback<Void>() {

					@Override
					public void onResult(Void result) {
						commentBody.setText("");
						Ui.toast("Your comment was posted, it might take a while to show up.");
						if (parent != null) {
							// index is bumped before the match test, so it ends one past the
							// parent. Parent at 0 inserts at 1, also when the parent is the last
							// row. With no match it resets to 0, inserting at the top.
							int index = 0;
							boolean found = false;
							for (Comment c : dataSource.data()){
								index++;
								if (c.getId() != null && c.getId().equalsIgnoreCase(parent.getId())) {
									found = true;
									break;
								}
							}
							if (!found) {
								index = 0;
							}
							dataSource.add(index,newComment);
						} else {
							// Top-level comments go to the end of the list.
							dataSource.add(newComment);
						}
						// Rewrites the cached comments up to currentPage with the list as now shown;
						// a reply screen leaves that to the list it goes back to (processReply).
						if (args().mode() == MODE_DEFAULT)
							ArticleService.updateCommentCache(
									CmsApp.config().getSiteName(), 
									args().getArticle().getArticleId(), 
									currentPage, 
									topLevel());
						cb.onResult(newComment);
					}
					
					@Override
					public void onError(Throwable error) {
						// On failure the text stays in the field, so the user can send it again.
						App.log().error(this,error);
						Ui.toast("posting comment failed " + error.getMessage());
					}
				});
	}

	/**
	 * Base click handler: it runs performAction directly when authRequired is false, and otherwise
	 * only after auth reports a logged-in user; exceptions from performAction are logged, not
	 * thrown.
	 */
	abstract class Action implements android.view.View.OnClickListener {
		Rap.RapUser user;
		protected boolean authRequired = true;
		Comment comment;

		public Action(Comment comment) {
			this.comment = comment;
		}

		public void performAction() {
			// Clears the remembered action once it runs.
			selectedAction = null;
			App.log().info(this,"performing action");
		}

		@Override
		public void onClick(View v) {
			App.log().debug(this,"click");
			if (!authRequired) {
				try {
					performAction();
				} catch (Exception e) {
					App.log().error(this,e);
				}
			} else {
				auth(getClass().getName(), comment, new Callback<Rap.RapUser>() {

					@Override
					public void onResult(Rap.RapUser result) {
						try {
							performAction();
						} catch (Exception e) {
							App.log().error(this,e);
						}
					}

					@Override
					public void onError(Throwable error) {
						App.log().error(Action.this,error);
						Ui.toast("login failed " + error.getMessage());
					}
				});
			}
		}
	}

	class AddCommentAction extends Action {
		public AddCommentAction(Comment comment) {
			super(comment);
		}

		/**
		 * An empty body only focuses the text field; nothing is posted and no login is requested.
		 */
		public void onClick(View v) {
			if (StringUtils.isNotEmpty(commentBody.getText().toString())){
			super.onClick(v);
			} else {
				commentBody.requestFocus();
			}
		}
		
		
		public void performAction() {
			super.performAction();
			// afterViewCreated builds this action with a null comment, so it posts a top-level
			// comment and then scrolls to the last row.
			postComment(comment,new AppService.SimpleCallback<Comment>() {

				@Override
				public void onResult(Comment result) {
					list.smoothScrollToPosition(dataSource.data().size()-1);
					commentBody.setText("");
				}
			});
			
		}
	}

	class ReplyCommentAction extends Action {
		public ReplyCommentAction(Comment comment) {
			super(comment);
			authRequired = true;
		}

		public void performAction() {
			super.performAction();
			// From the list, opens a reply screen for this comment. On the reply screen, it posts
			// the reply, hands the reply and its parent to the static fields, and pops back so
			// that the list's onResume inserts it.
			if (args().mode() == MODE_DEFAULT) {
				((Activity) getActivity())
						.pushFragment(
								R.id.content_frame,
								new ArticleComments.Builder()
										.setArticle(args().getArticle())
										.mode(ArticleComments.MODE_REPLY)
										.comment(comment).build(), "comments");
			} else {
				postComment(comment,new AppService.SimpleCallback<Comment>() {
					@Override
					public void onResult(Comment result) {
						replyComment = result;
						replyParentComment = comment;
						((Activity) getActivity()).popFragment();
						commentBody.setText("");
					}
				});	
			}
		}
	}

	class ReportCommentAction extends Action {
		public ReportCommentAction(Comment comment) {
			super(comment);
			// Reporting needs no login.
			authRequired = false;
		}

		public void performAction() {
			super.performAction();
			// Asks for confirmation before sending the report action for this comment's id.
			Ui.confirm("Report Comment",
					"Are you sure you want to report this comment?", "Report",
					"Cancel", new Ui.ConfirmListener() {

						@Override
						public void onOk() {
							CommentParam p = new CommentParam();
							p.setAction("report");
							p.setId(comment.getId());
							p.setDecrementlikes(false);
							p.setSite(CmsApp.config()
									.getSiteName());
							ArticleService.commentsSvc().CommentAction(
									comment.getId(), p, new AppService.SimpleCallback<Boolean>() {

										@Override
										public void onResult(Boolean result) {
											// The comment is removed locally and from the cache
											// only when the server returns true; a reply screen
											// holds one row, so it leaves the cache alone.
											if (result) {
												Ui.toast("comment has been reported and will be removed shortly");
												dataSource.remove(comment);
												if (args().mode() == MODE_DEFAULT)
													ArticleService.updateCommentCache(
															CmsApp.config().getSiteName(), 
															args().getArticle().getArticleId(), 
															currentPage, 
															topLevel());
											} else {
												Ui.toast("failed to report comment, please try again later");
											}
										}

										@Override
										public void onError(Throwable error) {
											App.log().error(ArticleComments.this, error);
											Ui.toast("failed to report comment, please try again later");						
										}
									});
						}
					});

		}
	}
}
