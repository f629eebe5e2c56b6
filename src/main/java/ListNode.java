/**
 * A node of a singly linked list.
 */
public class ListNode{

    ListNode next;
}
