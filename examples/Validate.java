import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import io.envoyproxy.pgv.ReflectiveValidatorIndex;
import io.envoyproxy.pgv.ValidationException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Reads a protobuf JSON file into the named message class and validates it: prints valid, or the error. */
public class Validate {
  public static void main(String[] args) throws Exception {
    Message.Builder builder =
        (Message.Builder) Class.forName(args[0]).getMethod("newBuilder").invoke(null);
    JsonFormat.parser().merge(Files.readString(Path.of(args[1])), builder);
    Message msg = builder.build();
    try {
      new ReflectiveValidatorIndex().validatorFor(msg).assertValid(msg);
      System.out.println("valid");
    } catch (ValidationException e) {
      System.out.println(e.getMessage());
      System.exit(1);
    }
  }
}
