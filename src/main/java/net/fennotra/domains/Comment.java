package net.fennotra.domains;

/**
 * 学员评论
 */
public class Comment {
}
