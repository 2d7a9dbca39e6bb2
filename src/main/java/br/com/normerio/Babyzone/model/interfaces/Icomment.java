/*
 * Lets a comment loader hand its list back to the screen that asked for it once the background
 * query ends.
 */
package br.com.normerio.Babyzone.model.interfaces;

import br.com.normerio.Babyzone.model.Comment;

import java.util.List;

public interface Icomment {
    /**
     * Receives the visible comments of a place, newest first.
     */
    void commentsResult(List<Comment> lstComments);
}
