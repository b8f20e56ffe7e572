/*
 * Checks the generated validation rules of the engine messages. Each message goes through the
 * reflective validator index, the same lookup a caller uses, and the test asserts either that it
 * passes or that the exception message starts with an expected field path and rule. The shared
 * fixtures are immutable protobuf messages built once. Each case derives a variant through
 * toBuilder, so the fixtures stay valid for every test, including the policy tests that import
 * them. All assertions go through the helper pair valid and rejected.
 */
package dev.ixtatec.api.v1.engine;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.Value;
import dev.ixtatec.api.v1.schema.SchemaOuterClass;
import io.envoyproxy.pgv.ReflectiveValidatorIndex;
import io.envoyproxy.pgv.ValidationException;
import org.junit.jupiter.api.Test;

public class EngineValidatorTest {
  /**
   * A single string value reused wherever a Value is needed: resource and principal attributes,
   * the JWT claim, outputs and the trace result.
   */
  public static final Value VALUE = Value.newBuilder().setStringValue("alice").build();
  public static final Engine.Resource RESOURCE =
      Engine.Resource.newBuilder().setKind("album:photo").setId("p1").putAttr("owner", VALUE).build();
  public static final Engine.Principal PRINCIPAL =
      Engine.Principal.newBuilder().setId("alice").addRoles("user").putAttr("dept", VALUE).build();
  public static final Engine.AuxData AUX_DATA = Engine.AuxData.newBuilder().putJwt("sub", VALUE).build();
  /**
   * A check input that passes every rule tested here; negative cases add, clear or change one
   * field of it so the expected message points at that one field.
   */
  public static final Engine.CheckInput CHECK_INPUT =
      Engine.CheckInput.newBuilder()
          .setResource(RESOURCE).setPrincipal(PRINCIPAL).addActions("view").setAuxData(AUX_DATA).build();

  /** Validates as a caller does, through the reflective index. */
  public static void valid(Object msg) throws ValidationException {
    // A new index is built on every call; assertValid throws ValidationException when a rule fails
    // and returns normally otherwise.
    new ReflectiveValidatorIndex().validatorFor(msg).assertValid(msg);
  }

  /** Asserts that msg is rejected and that the message starts with the given field and rule. */
  public static void rejected(Object msg, String fieldAndRule) {
    // assertThrows fails the test if nothing is thrown or if a different exception type escapes.
    ValidationException e = assertThrows(ValidationException.class, () -> valid(msg));
    // Only the prefix is compared, so text after the rule name may vary; the full message is
    // passed as the failure text so a mismatch shows what was actually reported.
    assertTrue(e.getMessage().startsWith(fieldAndRule), e.getMessage());
  }

  @Test
  void checkRequest() throws ValidationException {
    valid(CHECK_INPUT);
    // Appending an empty action gives [view, ""]; the per-item length rule rejects the second
    // element.
    rejected(CHECK_INPUT.toBuilder().addActions("").build(),
        ".ixtatec.engine.v1.CheckInput.actions: length must be at least 1");
  }

  @Test
  void planRequest() throws ValidationException {
    Engine.PlanResourcesInput.Resource resource =
        Engine.PlanResourcesInput.Resource.newBuilder().setKind("album:photo").putAttr("owner", VALUE).build();
    Engine.PlanResourcesInput input = Engine.PlanResourcesInput.newBuilder()
        .setPrincipal(PRINCIPAL).setResource(resource).setAuxData(AUX_DATA).build();
    valid(input);
    // A kind starting with a digit, 1album, fails the kind pattern, while album:photo passes it.
    rejected(input.toBuilder().setResource(resource.toBuilder().setKind("1album")).build(),
        ".ixtatec.engine.v1.PlanResourcesInput.Resource.kind: must match pattern");
  }

  @Test
  void planResultWithUnsetOperandAndNode() throws ValidationException {
    // The second operand is a default instance with no oneof case set; the valid calls below show
    // that unset operands and unset nodes are accepted rather than treated as required.
    Engine.PlanResourcesFilter.Expression expression = Engine.PlanResourcesFilter.Expression.newBuilder()
        .addOperands(Engine.PlanResourcesFilter.Expression.Operand.newBuilder().setValue(VALUE))
        .addOperands(Engine.PlanResourcesFilter.Expression.Operand.getDefaultInstance())
        .build();
    valid(Engine.PlanResourcesOutput.newBuilder()
        .setFilter(Engine.PlanResourcesFilter.newBuilder()
            .setCondition(Engine.PlanResourcesFilter.Expression.Operand.newBuilder().setExpression(expression)))
        .addValidationErrors(SchemaOuterClass.ValidationError.getDefaultInstance())
        .build());
    valid(Engine.PlanResourcesAst.newBuilder()
        .setFilterAst(Engine.PlanResourcesAst.Node.newBuilder()
            .setLogicalOperation(Engine.PlanResourcesAst.LogicalOperation.newBuilder()
                .addNodes(Engine.PlanResourcesAst.Node.newBuilder().setExpression(expression))
                .addNodes(Engine.PlanResourcesAst.Node.getDefaultInstance())))
        .build());
  }

  @Test
  void checkResultAndTrace() throws ValidationException {
    // Default ActionEffect and ValidationError instances pass, so these nested messages have no
    // required content.
    valid(Engine.CheckOutput.newBuilder()
        .putActions("view", Engine.CheckOutput.ActionEffect.getDefaultInstance())
        .addEffectiveDerivedRoles("owner")
        .addValidationErrors(SchemaOuterClass.ValidationError.getDefaultInstance())
        .addOutputs(Engine.OutputEntry.newBuilder().setVal(VALUE))
        .build());
    valid(Engine.Trace.newBuilder()
        .addComponents(Engine.Trace.Component.newBuilder()
            .setVariable(Engine.Trace.Component.Variable.getDefaultInstance()))
        .setEvent(Engine.Trace.Event.newBuilder().setResult(VALUE))
        .build());
  }

  @Test
  void checkRequestNeedsResourceAndPrincipalAndUniqueActions() throws ValidationException {
    rejected(CHECK_INPUT.toBuilder().clearResource().build(), ".ixtatec.engine.v1.CheckInput.resource: is required");
    rejected(CHECK_INPUT.toBuilder().clearPrincipal().build(), ".ixtatec.engine.v1.CheckInput.principal: is required");
    // Adding view again duplicates the existing entry, which trips the uniqueness rule.
    rejected(CHECK_INPUT.toBuilder().addActions("view").build(),
        ".ixtatec.engine.v1.CheckInput.actions: must have all unique values");
    // An empty actions list is accepted: unlike Principal.roles, actions has no minimum item
    // count, only the per-item length and uniqueness rules.
    valid(CHECK_INPUT.toBuilder().clearActions().build());
  }

  @Test
  void resourceRules() throws ValidationException {
    rejected(RESOURCE.toBuilder().setKind("").build(), ".ixtatec.engine.v1.Resource.kind: length must be at least 1");
    rejected(RESOURCE.toBuilder().setKind("a::b").build(), ".ixtatec.engine.v1.Resource.kind: must match pattern");
    rejected(RESOURCE.toBuilder().setPolicyVersion("v1.0").build(),
        ".ixtatec.engine.v1.Resource.policy_version: must match pattern");
    rejected(RESOURCE.toBuilder().setId("").build(), ".ixtatec.engine.v1.Resource.id: length must be at least 1");
    rejected(RESOURCE.toBuilder().setScope("_acme").build(), ".ixtatec.engine.v1.Resource.scope: must match pattern");
    // The policy version default and the dotted scope acme.hr pass, in contrast to v1.0 and a
    // scope beginning with an underscore above.
    valid(RESOURCE.toBuilder().setPolicyVersion("default").setScope("acme.hr").build());
  }

  @Test
  void principalRules() throws ValidationException {
    rejected(PRINCIPAL.toBuilder().setId("").build(), ".ixtatec.engine.v1.Principal.id: length must be at least 1");
    // Roles need at least one item and no duplicates, and each item must match the pattern.
    rejected(PRINCIPAL.toBuilder().clearRoles().build(), ".ixtatec.engine.v1.Principal.roles: must have at least 1 items");
    rejected(PRINCIPAL.toBuilder().addRoles("user").build(),
        ".ixtatec.engine.v1.Principal.roles: must have all unique values");
    rejected(PRINCIPAL.toBuilder().addRoles("a b").build(), ".ixtatec.engine.v1.Principal.roles: must match pattern");
    // A space fails the role pattern, while the hyphen, dot and digit in team-lead.v2 pass it.
    valid(PRINCIPAL.toBuilder().addRoles("team-lead.v2").setScope("acme.hr").build());
  }
}
