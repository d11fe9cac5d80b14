// Stand-in for LiteCommands: a class whose @Execute methods are the subcommands of one command.
package dev.rollczi.litecommands.annotations.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Command {
    String name();

    String[] aliases() default {};
}
