/**
 * A list of items behind a head node that is never drawn. Nodes are unlinked by setting the
 * previous node's next, so a walk over the list on another thread still reaches its end.
 */
public final class ItemList{

    final ListNode head = new ListNode();

    public final void add(ListNode node){
        node.next = head.next;
        head.next = node;
    }
}
