/*
 * Declares the group commands and events exchanged through the remote session, plus the payload
 * classes each one carries. Builder functions wrap a payload in a Command tagged with a Command
 * constant. commandDataMap and eventDataMap map each constant's name to the class its data decodes
 * into. initMoshi first runs the shared defaultInitMoshi setup, then registers adapters for the
 * sealed enum-like types and the polymorphic GroupSelector, so JSON carrying those types can be
 * read and written.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.business.gamepackage.GameGenre
import com.obledex.app.core.json.EnumClass
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.SerializeNulls
import com.obledex.app.core.session.api.defaultInitMoshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

object RemoteGroupApi : RemoteSessionApi {

    /**
     * Keys are Command constant names, so the command name on the wire selects the payload class.
     * Because this is a getter, every read builds a new map.
     */
    override val commandDataMap: Map<String, Class<*>> get() = mapOf(
        Command.GetGroups.name to GetGroupsData::class.java,
        Command.CreateGroup.name to CreateGroupData::class.java,
        Command.DeleteGroup.name to DeleteGroupData::class.java,
        Command.AddGroupMembers.name to AddGroupMembersData::class.java,
        Command.RemoveGroupMember.name to RemoveGroupMemberData::class.java,
        Command.ChangeGroupMemberRole.name to ChangeGroupMemberRoleData::class.java,
        Command.ResetGroupJoinToken.name to ResetGroupJoinTokenData::class.java,
        Command.DeleteGroupJoinToken.name to DeleteGroupJoinTokenData::class.java,
        Command.UseGroupJoinToken.name to UseGroupJoinTokenData::class.java,
        Command.GetGroupByJoinToken.name to GetGroupByJoinTokenData::class.java,
        Command.UpdateGroupMemberAttributes.name to UpdateGroupMemberAttributesData::class.java,
        Command.UpdateGroupAttributes.name to UpdateGroupAttributesData::class.java,
        Command.ReportGroup.name to ReportGroupData::class.java
    )

    /**
     * Works like commandDataMap for incoming events. For example, an event named "Groups" decodes
     * into GroupsData, which holds a list of Group.
     */
    override val eventDataMap: Map<String, Class<*>> get() = mapOf(
        Event.GroupMemberRemoved.name to MemberRemovedData::class.java,
        Event.GroupMemberAdded.name to MemberAddedData::class.java,
        Event.GroupMemberUpdated.name to MemberUpdatedData::class.java,
        Event.GroupCreated.name to GroupCreatedData::class.java,
        Event.GroupDeleted.name to GroupDeletedData::class.java,
        Event.GroupUpdated.name to GroupUpdatedData::class.java,
        Event.Groups.name to GroupsData::class.java,
    )

    /**
     * No adapters are contributed this way; all group-specific registration happens in initMoshi.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>> get() = emptyMap()

    override fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>, eventDataMap: Map<String, Class<*>>) {
        // The shared setup runs first with the same two maps, and the group adapters below are
        // then added to that same builder.
        defaultInitMoshi(builder, commandDataMap, eventDataMap)
        // Chooses the GroupSelector subclass from the "type" field of the JSON object, so
        // {"type":"GroupId",...} yields GroupSelectorByGroupId. Each label is a GroupSelectorType
        // name that equals the default type of the matching subclass, so an encoded selector
        // carries the label its decoder expects.
        val groupSelectorAdapterFactory = PolymorphicJsonAdapterFactory
                .newBuilder(GroupSelector::class.java, "type")
                .withSubtype(GroupSelectorForActor::class.java, GroupSelectorType.ForActor.name)
                .withSubtype(GroupSelectorByGroupId::class.java, GroupSelectorType.GroupId.name)
                .withSubtype(GroupSelectorOpenGroups::class.java, GroupSelectorType.OpenGroups.name)
                .build()
        // GroupType and MemberRole are passed Unknown as their default, while GroupSelectorType
        // and GameGenre are passed a function that returns null.
        builder
                .add(GroupType::class.java, SealedEnumClassAdapter(GroupType::class, default = GroupType::Unknown))
                .add(MemberRole::class.java, SealedEnumClassAdapter(MemberRole::class, default = MemberRole::Unknown))
                .add(GroupSelectorType::class.java, SealedEnumClassAdapter(GroupSelectorType::class, default = { null }))
                .add(GameGenre::class.java, SealedEnumClassAdapter(GameGenre::class, default = { null }))
                .add(groupSelectorAdapterFactory)
    }

    /**
     * mapping defaults to Full here, the same default GetGroupsData uses.
     */
    fun getGroups(selectors: List<GroupSelector>, mapping: GroupMapping = GroupMapping.Full) =
            Command(Command.GetGroups, GetGroupsData(selectors, mapping))

    /**
     * The parameters come in a different order than CreateGroupData's constructor, which takes
     * type first, and the positional call below reorders them.
     */
    fun createGroup(name: String, type: GroupType, language: String?=null) =
            Command(Command.CreateGroup, CreateGroupData(type, name, language))

    fun addGroupMembers(groupId: String, type: GroupType, members: List<AddMember>) =
            Command(Command.AddGroupMembers, AddGroupMembersData(groupId, type, members))

    fun changeMemberRole(groupId: String, type: GroupType, userId: String, role: MemberRole) =
            Command(Command.ChangeGroupMemberRole, ChangeGroupMemberRoleData(groupId, type, userId, role))

    fun removeGroupMember(groupId: String, type: GroupType, userId: String) =
            Command(Command.RemoveGroupMember, RemoveGroupMemberData(groupId, type, userId))

    /**
     * The payload is a plain map rather than a data class. Because the right operand of "+" wins
     * on duplicate keys, any "groupId" or "type" in updateGroupData is replaced. For example,
     * mapOf("name" to "A", "groupId" to "x") is sent with groupId set to group.groupId and type
     * set to group.type.name.
     */
    fun updateGroup(group: Group, updateGroupData: Map<String, Any?>) =
            Command(Command.UpdateGroup, updateGroupData + mapOf("groupId" to group.groupId, "type" to group.type.name))

    fun deleteGroup(groupId: String, type: GroupType) =
            Command(Command.DeleteGroup, DeleteGroupData(groupId, type))

    fun getGroupByJoinToken(joinToken: String) =
            Command(Command.GetGroupByJoinToken, GetGroupByJoinTokenData(joinToken))

    fun useGroupJoinToken(joinToken: String) =
            Command(Command.UseGroupJoinToken, UseGroupJoinTokenData(joinToken))

    fun deleteGroupJoinToken(groupId: String, groupType: GroupType) =
            Command(Command.DeleteGroupJoinToken, DeleteGroupJoinTokenData(groupId, groupType))

    fun resetGroupJoinToken(groupId: String, groupType: GroupType) =
            Command(Command.ResetGroupJoinToken, ResetGroupJoinTokenData(groupId, groupType))

    /**
     * The update map is passed through unchanged, and the payload class it goes into implements
     * SerializeNulls.
     */
    fun updateGroupMemberAttributes(groupId: String, type: GroupType, update: Map<String, Any?>) =
            Command(Command.UpdateGroupMemberAttributes, UpdateGroupMemberAttributesData(groupId, type, update))

    /**
     * Payloads are looked up by constant name, so renaming a constant changes both the command
     * name and its key in commandDataMap.
     */
    enum class Command {

        GetGroups,
        CreateGroup,
        DeleteGroup,
        AddGroupMembers,
        RemoveGroupMember,
        ChangeGroupMemberRole,
        UpdateGroup,
        ResetGroupJoinToken,
        DeleteGroupJoinToken,
        UseGroupJoinToken,
        GetGroupByJoinToken,
        UpdateGroupMemberAttributes,
        UpdateGroupAttributes,
        ReportGroup,
    }

    /**
     * As with Command, each name serves as a key in eventDataMap, so a rename alters which
     * incoming event name is recognised.
     */
    enum class Event {

        GroupMemberRemoved,
        GroupMemberAdded,
        GroupMemberUpdated,
        GroupCreated,
        GroupDeleted,
        GroupUpdated,
        Groups,
    }

    @JsonClass(generateAdapter = true)
    data class GetGroupsData(
            val selectors: List<GroupSelector>,
            val mapping: GroupMapping = GroupMapping.Full,
    )

    @JsonClass(generateAdapter = true)
    data class GroupsData(
            val groups: List<Group>
    )

    /**
     * No custom adapter is registered for this enum in initMoshi, so it goes through whatever enum
     * handling the builder already has.
     */
    enum class GroupMapping {

        Full,
        Partial,
    }

    @JsonClass(generateAdapter = true)
    data class CreateGroupData(val type: GroupType, val name: String, val language: String?=null)

    @JsonClass(generateAdapter = true)
    data class GroupCreatedData(val group: Group)

    @JsonClass(generateAdapter = true)
    data class AddGroupMemberData(
            val groupId: String,
            val type: GroupType,
            val userId: String,
            val role: MemberRole,
    )

    @JsonClass(generateAdapter = true)
    data class AddGroupMembersData(
            val groupId: String,
            val type: GroupType,
            val members: List<AddMember>
    )

    @JsonClass(generateAdapter = true)
    data class ChangeGroupMemberRoleData(
            val groupId: String,
            val type: GroupType,
            val userId: String,
            val role: MemberRole,
    )

    /**
     * This event and the removed and updated events below share one shape: the group's id and type
     * plus the affected Member.
     */
    @JsonClass(generateAdapter = true)
    data class MemberAddedData(val groupId: String, val type: GroupType, val member: Member)

    @JsonClass(generateAdapter = true)
    data class MemberRemovedData(val groupId: String, val type: GroupType, val member: Member)

    @JsonClass(generateAdapter = true)
    data class MemberUpdatedData(val groupId: String, val type: GroupType, val member: Member)

    @JsonClass(generateAdapter = true)
    data class GroupUpdatedData(val group: Group)

    @JsonClass(generateAdapter = true)
    data class RemoveGroupMemberData(
            val groupId: String,
            val type: GroupType,
            val userId: String
    )

    @JsonClass(generateAdapter = true)
    data class DeleteGroupData(
            val groupId: String,
            val type: GroupType,
    )

    @JsonClass(generateAdapter = true)
    data class GroupDeletedData(
            val groupId: String,
            val type: GroupType,
    )

    @JsonClass(generateAdapter = true)
    data class GetGroupByJoinTokenData(val joinToken: String)

    @JsonClass(generateAdapter = true)
    data class UseGroupJoinTokenData(val joinToken: String)

    @JsonClass(generateAdapter = true)
    data class DeleteGroupJoinTokenData(val groupId: String, val type: GroupType)

    /**
     * Like UpdateGroupAttributesData, this implements the SerializeNulls marker. These two are the
     * only payloads here that do, and each carries a Map<String, Any?> whose values may be null.
     */
    @JsonClass(generateAdapter = true)
    data class UpdateGroupMemberAttributesData(
            val groupId: String,
            val type: GroupType,
            val update: Map<String, Any?>,
    ) : SerializeNulls

    @JsonClass(generateAdapter = true)
    data class UpdateGroupAttributesData(
            val groupId: String,
            val type: GroupType,
            val update: Map<String, Any?>,
    ) : SerializeNulls

    /**
     * type serves as the discriminator that the polymorphic factory in initMoshi reads and writes.
     */
    interface GroupSelector {
        val type: GroupSelectorType
    }

    /**
     * Carries no fields besides its label, so the selector is identified by its type alone.
     */
    @JsonClass(generateAdapter = true)
    data class GroupSelectorForActor(override val type: GroupSelectorType= GroupSelectorType.ForActor): GroupSelector

    /**
     * Both the id and the GroupType are required to address one group, mirroring the groupId and
     * type pairs used in the command payloads.
     */
    @JsonClass(generateAdapter = true)
    data class GroupSelectorByGroupId(
            override val type: GroupSelectorType = GroupSelectorType.GroupId,
            val groupId: String,
            val groupType: GroupType,
    ) : GroupSelector

    /**
     * Every filter is optional. language and languages may both be null, and limit and offset
     * default to 0 but can also be set to null.
     */
    @JsonClass(generateAdapter = true)
    data class GroupSelectorOpenGroups(
            override val type: GroupSelectorType = GroupSelectorType.OpenGroups,
            val language: String?=null,
            val languages: Collection<String>?=null,
            val limit: Int? = 0,
            val offset: Int? = 0,
    ) : GroupSelector

    @JsonClass(generateAdapter = true)
    data class ResetGroupJoinTokenData(val groupId: String, val type: GroupType)

    @JsonClass(generateAdapter = true)
    data class ReportGroupData(
            val groupId: String,
            val type: GroupType,
            val reason: String,
            val description: String?=null
    )

    /**
     * Each object overrides EnumClass's name with a string equal to its own object name. Those
     * strings are the subtype labels registered in initMoshi.
     */
    sealed class GroupSelectorType(override val name: String) : EnumClass {

        object ForActor : GroupSelectorType("ForActor")
        object GroupId : GroupSelectorType("GroupId")
        object OpenGroups : GroupSelectorType("OpenGroups")
    }
}
