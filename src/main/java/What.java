/**
 * Prints a fixed two-line text to standard output; arguments are ignored and ${datetime} is
 * printed literally.
 */
public class What {
    public static void main(String[] args) {
        System.out.println("@(#)/repo/jenkins1/workspace/OAM_Delivery/repo/crbs/build/lm/emas/launchpadLmU launchpad jvm VIEW_UNDEFINED\n" +
            "@(#)CXC1725059/24 R40T ${datetime} 00000000-00000000-0000\n");
    }
}
