package example;

/** The host application of the README's start example: greet() is the method the agent's rule matches. */
public class Main {
    public static void main(String[] args) {
        for (int i = 1; i <= 3; i++) {
            System.out.println(greet("world " + i));
        }
    }

    static String greet(String who) {
        return "hello " + who;
    }
}
