// Stand-in for LiteCommands: answers a command that was used the wrong way.
package dev.rollczi.litecommands.invalidusage;

import dev.rollczi.litecommands.handler.result.ResultHandlerChain;
import dev.rollczi.litecommands.invocation.Invocation;

public interface InvalidUsageHandler<SENDER> {
    void handle(Invocation<SENDER> invocation, InvalidUsage<SENDER> result, ResultHandlerChain<SENDER> chain);
}
