package za.co.melmerix.services;

/**
 * Cricket commentary entry; its text reads "<over> - <text>".
 */
public class CricketCommentary extends Commentary {
}
