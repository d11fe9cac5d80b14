// Stand-in for LiteCommands: a subcommand, picked by the first word after the label.
package dev.rollczi.litecommands.annotations.execute;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Execute {
    String name();
}
