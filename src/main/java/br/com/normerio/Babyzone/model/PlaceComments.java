/*
 * The constructor passes this object to Place.getComments. commentsResult hands the returned list
 * to setComments, which gathers author ids and starts the user query. The callback in getUsers
 * stores the authors and notifies the listener. The list fields are written from these callbacks
 * and read through the getters.
 */
package br.com.normerio.Babyzone.model;

import br.com.normerio.Babyzone.model.interfaces.Icomment;
import br.com.normerio.Babyzone.model.interfaces.IplaceComments;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a place's comments and then their authors in two chained background queries. The result is
 * reported through IplaceComments once the second query ends; a failed one reports false. The
 * getters return null until then.
 */
public class PlaceComments implements Icomment {
	
	private IplaceComments _iPlaceComments;
	private List<Comment> _lstComments;
	private List<User> _lstUsersComments;
	private List<Child> _lstChildsUsersComments;
	
	public List<Comment> getComments() {
		return _lstComments;
	}
	
	public List<User> getUsersComments() {
		return _lstUsersComments;
	}
	
	public List<Child> getChildsUsersComments() {
		return _lstChildsUsersComments;
	}
	
	public PlaceComments(IplaceComments oIplaceComments, Place oPlace) {
		_iPlaceComments = oIplaceComments;

    	// The query starts here, so the listener field must already be set when its callback
    	// arrives.
    	oPlace.getComments(this);
	}
	
	public void commentsResult(List<Comment> lstComments) {
		setComments(lstComments);
	}

	public boolean hasComments() {
		return (_lstComments != null && _lstComments.size() > 0);
	}
	
	/**
	 * Linear search by object id that returns null when no user matches. For example, users [a, b]
	 * and id b end the loop with iIndex 2, which returns element 1. The first element is read
	 * before any size check, so at least one user must be loaded.
	 */
	public User getUserComment(String sUserId) {
		User oReturn = null;
		int iIndex = 0;
		
		boolean bFound = false;
		
		do {
			bFound = _lstUsersComments.get(iIndex).getObjectId().equals(sUserId);
			iIndex++;
		} while (iIndex < _lstUsersComments.size() && !bFound);
		
		if (bFound) oReturn = _lstUsersComments.get(iIndex - 1);
		
		return oReturn;
	}
	
	private void setComments(List<Comment> lstComments) {
		_lstComments = lstComments;
		
		List<String> lstUserId = new ArrayList<String>();

		for (Comment oComment : lstComments) {
			lstUserId.add(oComment.getUserId());
		}

		getUsers(lstUserId, lstComments);
	}
	
	private void getUsers(List<String> lstUserId, final List<Comment> lstComments) {
		ParseQuery<User> oParseQuery = ParseQuery.getQuery(User.class);
		oParseQuery.whereContainedIn("objectId", lstUserId);
		
		oParseQuery.findInBackground(new FindCallback<User>() {
			public void done(List<User> lstUsers, ParseException Ex) {
				if (Ex == null) {
					_lstUsersComments = lstUsers;
					
					// True only when there are both comments and loaded authors; comments whose
					// authors all fail to match give false.
					boolean bUsersCommentsFounds = lstComments.size() > 0 && _lstUsersComments.size() > 0;
					
					_iPlaceComments.placeCommentsResult(bUsersCommentsFounds, PlaceComments.this);
				} else
					_iPlaceComments.placeCommentsResult(false, PlaceComments.this);
			}
		});
	}
}
